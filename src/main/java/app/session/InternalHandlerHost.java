package app.session;

import android.os.Handler;

/** A library type that holds a Handler, named by TaskExecutor; declared only. */
public abstract class InternalHandlerHost {
    public Handler handler;
}
