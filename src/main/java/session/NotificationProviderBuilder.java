package session;

import android.content.Context;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class NotificationProviderBuilder {
    public final Context context;

    public NotificationProviderBuilder(Context context) {
        this.context = context;
    }

    public boolean built;
}
