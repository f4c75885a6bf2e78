package app.bridge;

import com.torbetro.wave.PlaybackService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Same body as ServiceStartJob: one flush of the service's listen events per run.
 */
public final class ServiceRefreshJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PlaybackService $service;

    public ServiceRefreshJob(PlaybackService playbackService, Continuation completion) {
        super(2, completion);
        this.$service = playbackService;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A fresh instance per invoke keeps separate launches from sharing state.
        return ((ServiceRefreshJob) i((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    // launch starts the coroutine through create.
    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return i(completion, obj);
    }

    public final Continuation i(Continuation completion, Object obj) {
        return new ServiceRefreshJob($service, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        PlaybackService.flushPendingListens($service);
        return Unit.INSTANCE;
    }
}
