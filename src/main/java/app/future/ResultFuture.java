package app.future;

import java.util.concurrent.Executor;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ResultFuture extends BaseFuture {
    public abstract void set(Object value);

    public abstract void addListener(Object listener, Executor executor);
}
