/*
 * Runs one page API request as a coroutine body. invokeSuspend reads "path" from the JSON payload
 * and refuses to run while the offlineMode preference is true. It sends "/api/library" to
 * OfflineStore.syncLibrary and any other path to OfflineStore.request with the payload's "body"
 * object, and that call's value becomes the coroutine result. invoke builds a fresh instance
 * holding the same activity and payload before running it, and every exception leaves unchanged
 * through rethrow.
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

public final class ApiRequestJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity mainActivity;
    public final JSONObject payload;

    public ApiRequestJob(MainActivity mainActivity, Continuation completion, JSONObject request) {
        super(2, completion);
        this.payload = request;
        this.mainActivity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ApiRequestJob) newInstance((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    public final Continuation newInstance(Continuation completion, Object value) {
        return new ApiRequestJob(mainActivity, completion, payload);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            JSONObject request = payload;
            // getString throws a JSONException when "path" is missing, so a payload without it
            // fails before any store call.
            String path = request.getString("path");
            MainActivity activity = mainActivity;
            OfflineStore store = activity.store;
            // An unset store ends in an uninitialized-property error for "store", here and in each
            // branch below.
            if (store != null) {
                if (store.prefs.getBoolean("offlineMode", false)) {
                    throw new IllegalStateException("Offline mode is on");
                }
                if (Intrinsics.areEqual(path, "/api/library")) {
                    OfflineStore store2 = activity.store;
                    if (store2 != null) {
                        return store2.syncLibrary();
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                OfflineStore store3 = activity.store;
                if (store3 != null) {
                    Intrinsics.checkNotNull(path);
                    // optJSONObject gives null when "body" is absent or not an object, and that
                    // null is passed on as it is.
                    JSONObject body = request.optJSONObject("body");
                    return store3.request(path, body, null);
                }
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions through without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
