package app.session;

import android.os.Handler;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ControllerHost {
    public Handler handler;
}
