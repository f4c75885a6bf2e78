package app.compat;

import android.media.session.MediaSession;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionCompatImpl {
    public MediaSession session;
    public MediaToken token;
}
