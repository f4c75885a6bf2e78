/*
 * A Runnable that captures everything one custom-action request carries: the session manager and
 * session it targets, the action string, its extras bundle and the handle of the controller that
 * sent it. Every field is final, so a built task cannot be pointed elsewhere.
 */
package actions;

import android.os.Bundle;
import session.ControllerHandle;
import session.SessionManager;
import session.SessionRecord;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class CustomActionTask implements Runnable {
    public final SessionManager manager;
    public final SessionRecord session;
    /**
     * The custom action's name, kept exactly as the controller sent it.
     */
    public final String action;
    public final Bundle extras;
    public final ControllerHandle controller;

    public CustomActionTask(SessionManager manager, SessionRecord session, String action, Bundle extras, ControllerHandle controller) {
        this.manager = manager;
        this.session = session;
        this.action = action;
        this.extras = extras;
        this.controller = controller;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
