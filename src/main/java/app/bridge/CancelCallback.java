/*
 * Kotlin callback that cancels the held SettableFuture, without interrupting it, when invoked with
 * a non-null Throwable; a null argument leaves the future alone, and both cases return Unit.
 */
package app.bridge;

import com.google.common.util.concurrent.SettableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelCallback implements Function1 {

    public final SettableFuture future;

    public CancelCallback(SettableFuture future) {
        this.future = future;
    }

    @Override
    public final Object invoke(Object value) {
        Throwable cause = (Throwable) value;
        if (cause != null) {
            this.future.cancel(false);
        }
        return Unit.INSTANCE;
    }
}
