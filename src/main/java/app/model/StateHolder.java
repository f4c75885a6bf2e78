package app.model;

import android.os.IBinder;
import app.session.BaseHolder;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class StateHolder {
    public abstract BaseHolder getController(IBinder binder);

    public abstract void removeController(BaseHolder controller);

    public abstract void disconnect(BaseHolder controller);
}
