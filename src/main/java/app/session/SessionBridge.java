package app.session;

import app.player.SessionRecord;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionBridge {
    public SessionRecord player;

    public abstract void verifyThread();

    public abstract Object createPlayerInfo();

    public abstract Object getCommands();
}
