/*
 * Coroutine body that adds one track id from the payload to the "wanted" string set in prefs and
 * then schedules DownloadWorker. The id is checked against TRACK_ID, and the set is rebuilt under
 * OfflineStore.lock so its update does not interleave with other code holding that lock. invoke
 * discards the body's result and returns Unit.
 */
package app.bridge;

import android.content.SharedPreferences;

import com.torbetro.wave.DownloadWorker;
import com.torbetro.wave.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class WantAdder extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final JSONObject payload;

    public WantAdder(MainActivity activity, Continuation completion, JSONObject payload) {
        super(2, completion);
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ((WantAdder) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new WantAdder(this.activity, completion, this.payload);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            MainActivity mainActivity = this.activity;
            ResultKt.throwOnFailure(result);

            OfflineStore offlineStore = mainActivity.store;
            if (offlineStore == null) {
                o1.h_2.h("store");
                throw null;
            }
            // getString throws when the payload has no "id", before the lock is taken.
            String string = this.payload.getString("id");
            o1.h_2.d(string, "getString(...)");

            synchronized (OfflineStore.lock) {
                // The id must match the TRACK_ID pattern, and anything else fails before
                // the set is read or written.
                if (!JsonArrayUtilsKt.TRACK_ID.matches(string)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                SharedPreferences.Editor edit = offlineStore.prefs.edit();
                // A missing set reads as empty; it is copied because the set that
                // SharedPreferences returns must not be modified.
                Set<String> stringSet = offlineStore.prefs.getStringSet("wanted", SetsKt.emptySet());
                o1.h_2.b(stringSet);
                Set set = CollectionsKt.toSet(stringSet);
                // The capacity covers the old entries plus the new id; adding an id that is
                // already present leaves the set the same.
                LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(set.size() + 1));
                linkedHashSet.addAll(set);
                linkedHashSet.add(string);
                // apply updates the in-memory prefs at once and writes to disk in the background.
                edit.putStringSet("wanted", linkedHashSet).apply();
            }

            // Scheduling happens outside the lock, and also when the id was already wanted.
            DownloadWorker.schedule(this.activity);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
