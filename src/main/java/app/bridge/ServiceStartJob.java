package app.bridge;

import com.torbetro.wave.PlaybackService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that flushes the service's listen events once. ServiceRefreshJob runs the same
 * step, so a change to one likely belongs in both.
 */
public final class ServiceStartJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PlaybackService $service;

    public ServiceStartJob(PlaybackService playbackService, Continuation completion) {
        super(2, completion);
        this.$service = playbackService;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke makes a new instance, so the same job can be launched more than once.
        return ((ServiceStartJob) i((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    // launch starts the coroutine through create.
    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return i(completion, obj);
    }

    public final Continuation i(Continuation completion, Object obj) {
        return new ServiceStartJob($service, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        PlaybackService.flushPendingListens($service);
        return Unit.INSTANCE;
    }
}
