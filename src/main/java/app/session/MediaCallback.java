package app.session;

import android.os.Bundle;
import android.os.Handler;
import app.compat.FrameworkCallback;
import app.compat.StubCallback;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class MediaCallback {
    public FrameworkCallback frameworkCallback;
    public StubCallback stubCallback;

    public abstract void setHandler(Handler handler);

    public abstract void postMessage(int what, Object obj, Bundle data);
}
