package app.session;

import app.compat.PendingResult;
import app.future.ResultFuture;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class PageCallback {
    public final ResultFuture future;
    public final PendingResult result;
    public final int kind;

    public PageCallback(ResultFuture future, PendingResult result, int kind) {
        this.future = future;
        this.result = result;
        this.kind = kind;
    }
}
