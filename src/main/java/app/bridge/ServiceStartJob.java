/*
 * Coroutine body that calls PlaybackService.flushPendingListens once for its service and finishes
 * with Unit. launch reaches it through create and a direct call through invoke; both make a new
 * instance with the same service.
 */
package app.bridge;

import com.torbetro.wave.PlaybackService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServiceStartJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PlaybackService service;

    public ServiceStartJob(PlaybackService service, Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ServiceStartJob) newInstance((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    // launch starts the coroutine through create.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return newInstance(completion, value);
    }

    /**
     * Only the service and the completion are copied; the value argument is ignored.
     */
    public final Continuation newInstance(Continuation completion, Object value) {
        return new ServiceStartJob(service, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine resumes with a failure, it is thrown here before any flush.
        ResultKt.throwOnFailure(result);
        PlaybackService.flushPendingListens(service);
        return Unit.INSTANCE;
    }
}
