package app.session;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class Hook {
    public final SessionState session;
    public final SessionBridge bridge;

    public Hook(SessionState session, SessionBridge bridge) {
        this.session = session;
        this.bridge = bridge;
    }
}
