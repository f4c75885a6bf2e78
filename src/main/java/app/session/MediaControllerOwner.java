package app.session;

import android.content.Context;
import app.model.ControllerCompat;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class MediaControllerOwner {
    public Context context;
    public ControllerCompat controllerCompat;
    public MediaCallback callback;

    public abstract ControllerHost getHost();
}
