/*
 * Carries the inputs of one notification update in final fields of a Runnable: manager, session,
 * command buttons, update callback, the start-in-foreground flag and an int kind. Its run throws
 * UnsupportedOperationException, so posting the task only raises that exception.
 */
package session;

import com.google.common.collect.ImmutableList;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class NotificationUpdateTask implements Runnable {
    public final SessionManager manager;
    public final SessionRecord session;
    public final ImmutableList buttons;
    public final NotificationUpdateCallback callback;
    public final boolean startInForegroundRequired;
    public final int kind;

    public NotificationUpdateTask(SessionManager manager, SessionRecord session, ImmutableList buttons, NotificationUpdateCallback callback, boolean startInForegroundRequired, int kind) {
        this.manager = manager;
        this.session = session;
        this.buttons = buttons;
        this.callback = callback;
        this.startInForegroundRequired = startInForegroundRequired;
        this.kind = kind;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
