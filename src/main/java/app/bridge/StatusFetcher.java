/*
 * Coroutine body that builds a status snapshot for the page from the activity's OfflineStore: the
 * offline ids and the pins, plus the "downloading" and "downloadError" prefs flags under the names
 * "running" and "error". invoke runs a fresh copy from create and returns that JSONObject, and
 * exceptions propagate unchecked.
 */
package app.bridge;

import com.torbetro.wave.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatusFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public StatusFetcher(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StatusFetcher) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StatusFetcher(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            MainActivity mainActivity;
            OfflineStore offlineStore;
            ResultKt.throwOnFailure(result);

            JSONObject status = new JSONObject();
            mainActivity = this.activity;
            // The store field is read again before each value, and a missing store at any step
            // throws.
            offlineStore = mainActivity.store;
            if (offlineStore == null) {
                o1.h_2.h("store");
                throw null;
            }
            // Ids are copied into a list for JSONArray, in the set's iteration order.
            JSONObject putOpt = status.put("ids", new JSONArray(CollectionsKt.toList(offlineStore.getOfflineIds())));
            offlineStore = mainActivity.store;
            if (offlineStore == null) {
                o1.h_2.h("store");
                throw null;
            }
            JSONObject putOpt2 = putOpt.put("pins", new JSONArray(CollectionsKt.toList(offlineStore.getPins())));
            offlineStore = mainActivity.store;
            if (offlineStore == null) {
                o1.h_2.h("store");
                throw null;
            }
            // Both flags default to false when prefs have never held them; the reads are not made
            // under OfflineStore.lock, so the values can come from different moments.
            JSONObject putOpt3 = putOpt2.put("running", offlineStore.prefs.getBoolean("downloading", false));
            offlineStore = mainActivity.store;
            if (offlineStore != null) {
                return putOpt3.put("error", offlineStore.prefs.getBoolean("downloadError", false));
            }
            o1.h_2.h("store");
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
