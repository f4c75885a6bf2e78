package app.model;

import android.content.Context;
import app.compat.MediaToken;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class ControllerCompat {
    public final Context context;
    public final MediaToken token;

    public ControllerCompat(Context context, MediaToken token) {
        this.context = context;
        this.token = token;
    }

    public Object callbacks;
    public Object impl;
}
