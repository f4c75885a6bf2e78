package session;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class NotificationUpdateCallback {
    public final SessionManager manager;
    public final int sequence;
    public final SessionRecord session;

    public NotificationUpdateCallback(SessionManager manager, int sequence, SessionRecord session) {
        this.manager = manager;
        this.sequence = sequence;
        this.session = session;
    }
}
