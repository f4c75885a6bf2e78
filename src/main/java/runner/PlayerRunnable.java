/*
 * Keeps a PlaybackService, its SessionManager, a SessionRecord and an int kind in final fields of
 * a Runnable whose run throws UnsupportedOperationException.
 */
package runner;

import com.torbetro.wave.PlaybackService;
import session.SessionManager;
import session.SessionRecord;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class PlayerRunnable implements Runnable {
    public final PlaybackService service;
    public final SessionManager manager;
    public final SessionRecord session;
    public final int kind;

    public PlayerRunnable(PlaybackService service, SessionManager manager, SessionRecord session, int kind) {
        this.service = service;
        this.manager = manager;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Posting this object to a Handler, or calling run directly, ends in this exception.
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
