package compat;

import android.content.Intent;
import android.os.IBinder;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class BrowserService {
    public abstract IBinder onBind(Intent intent);
}
