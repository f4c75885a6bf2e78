/*
 * Coroutine body for signing out. It posts to "/api/logout" through OfflineStore.request with an
 * empty JSON body, then returns the value of OfflineStore.clearAll() as its result. Local data is
 * cleared whether or not the logout call succeeds.
 */
package app.bridge;

import com.torbetro.wave.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class LogoutJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity mainActivity;

    public LogoutJob(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.mainActivity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LogoutJob) newInstance((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    public final Continuation newInstance(Continuation completion, Object value) {
        return new LogoutJob(mainActivity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MainActivity activity = mainActivity;
        // A failed resume throws here, before either store call runs.
        ResultKt.throwOnFailure(result);
        try {
            OfflineStore store = activity.store;
            if (store != null) {
                store.request("/api/logout", new JSONObject(), null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
        } catch (Throwable th) {
            // Any failure of the logout request, including an unset store, is caught and dropped
            // here, so control goes on to clearAll.
            ResultKt.createFailure(th);
        }
        // If the store is unset, the error raised here is the one that reaches the caller.
        OfflineStore store2 = activity.store;
        if (store2 != null) {
            return store2.clearAll();
        }
        Intrinsics.throwUninitializedPropertyAccessException("store");
        throw null;
    }
}
