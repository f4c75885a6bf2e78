package app.media;

import app.session.Hook;
import app.session.SessionBridge;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class ListenerAdapter {
    public final SessionBridge bridge;
    public final Hook hook;

    public ListenerAdapter(SessionBridge bridge, Hook hook) {
        this.bridge = bridge;
        this.hook = hook;
    }
}
