/*
 * Coroutine body that runs the Function0 once and completes the SettableFuture with the block's
 * value or its Exception, so a caller holding the future can wait for work done inside a
 * coroutine.
 */
package app.bridge;

import com.google.common.util.concurrent.SettableFuture;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Runs a block and passes its value or thrown error on to a result holder. */
public final class BlockRunner extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SettableFuture callback;
    public final Function0 work;

    public BlockRunner(SettableFuture callback, Function0 work, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.work = work;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((BlockRunner) newInstance((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    // launch starts the coroutine through create.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return newInstance(completion, value);
    }

    public final Continuation newInstance(Continuation completion, Object value) {
        return new BlockRunner(callback, work, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SettableFuture builder = callback;
        // A failed resume throws here, before the try, and leaves the future unset.
        ResultKt.throwOnFailure(result);
        try {
            builder.set(work.invoke());
        } catch (Exception e) {
            builder.setException(e);
        }
        return Unit.INSTANCE;
    }
}
