package session;

import android.app.NotificationManager;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class NotificationManagerCompat {
    public NotificationManager manager;
}
