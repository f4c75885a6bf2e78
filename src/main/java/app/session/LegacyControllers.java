package app.session;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class LegacyControllers {
    public abstract void notifyPlayerChanged(int sequence, SessionBridge player);
}
