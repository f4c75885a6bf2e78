package callback;

import android.app.ForegroundServiceStartNotAllowedException;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class ForegroundErrors {
    public static boolean isStartNotAllowed(IllegalStateException e) {
        return e instanceof ForegroundServiceStartNotAllowedException;
    }
}
