/*
 * Holds a PlaybackService, its NotificationProvider and its ServiceCallbacks, fixed at
 * construction. It also keeps mutable public state for the media notification: foreground and
 * engagement flags, a main Handler, a sequence counter, the current Notification and the
 * notification manager. Its three query methods all throw UnsupportedOperationException, so
 * callers can only read and write the fields.
 */
package session;

import android.app.Notification;
import android.os.Handler;
import callback.ServiceCallbacks;
import com.torbetro.wave.PlaybackService;
import provider.NotificationProvider;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class SessionManager {
    public final PlaybackService service;
    public final NotificationProvider provider;
    public final ServiceCallbacks callbacks;

    public SessionManager(PlaybackService service, NotificationProvider provider, ServiceCallbacks callbacks) {
        this.service = service;
        this.provider = provider;
        this.callbacks = callbacks;
    }

    public boolean startedInForeground;
    public boolean userEngaged;
    public Handler mainHandler;
    /**
     * Starts at 0 like every int field, and no method here changes it.
     */
    public int notificationSequence;
    public Notification mediaNotification;
    public NotificationManagerCompat notificationManager;

    public ControllerHandle getController(SessionRecord session) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }

    public boolean shouldShowNotification(SessionRecord session) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }

    public boolean shouldRunInForeground(boolean startInForegroundRequired) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
