/*
 * Coroutine body that runs PlaybackService.flushPendingListens once for the held service and
 * completes with Unit. invoke and create each build a fresh instance bound to the same service
 * before it runs.
 */
package app.bridge;

import com.torbetro.wave.PlaybackService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServiceRefreshJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PlaybackService service;

    public ServiceRefreshJob(PlaybackService service, Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ServiceRefreshJob) newInstance((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    // launch starts the coroutine through create.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return newInstance(completion, value);
    }

    /**
     * The scope value is not kept; only the service and the completion carry over.
     */
    public final Continuation newInstance(Continuation completion, Object value) {
        return new ServiceRefreshJob(service, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume throws here, and the flush is skipped.
        ResultKt.throwOnFailure(result);
        PlaybackService.flushPendingListens(service);
        return Unit.INSTANCE;
    }
}
