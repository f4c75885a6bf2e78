package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Runs a block and passes its value or thrown error on to a result holder. */
public final class BlockRunner extends SuspendLambda implements Function2<Object, Object, Object> {

    public final a1.E_2 $callback;
    public final Function0 $work;

    public BlockRunner(a1.E_2 callback, Function0 work, Continuation completion) {
        super(2, completion);
        this.$callback = callback;
        this.$work = work;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh copy bound to the given continuation and runs it at once, with Unit as
        // the resumed value.
        return ((BlockRunner) i((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    // launch starts the coroutine through create.
    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return i(completion, obj);
    }

    public final Continuation i(Continuation completion, Object obj) {
        return new BlockRunner($callback, $work, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a1.p_2 builder = $callback;
        ResultKt.throwOnFailure(obj);
        // Any Exception from the work goes to the holder as an error. Errors and other Throwables
        // are not caught and propagate out of the coroutine.
        try {
            builder.l($work.invoke());
        } catch (Exception e) {
            builder.m(e);
        }
        return Unit.INSTANCE;
    }
}
