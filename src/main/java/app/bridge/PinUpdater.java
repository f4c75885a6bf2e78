/*
 * Coroutine body that adds or removes one key in the stored pin set, according to the payload's
 * "key" and "enabled" fields. The set is rebuilt under OfflineStore.lock and written back to prefs
 * under "pins", and pinning also schedules DownloadWorker. invoke runs a fresh copy from create
 * and returns null, so callers get no result, and errors propagate unchecked through rethrow.
 */
package app.bridge;

import android.content.SharedPreferences;

import com.torbetro.wave.DownloadWorker;
import com.torbetro.wave.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class PinUpdater extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final JSONObject payload;

    public PinUpdater(MainActivity activity, Continuation completion, JSONObject payload) {
        super(2, completion);
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ((PinUpdater) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        return null;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PinUpdater(this.activity, completion, this.payload);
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
            String string = this.payload.getString("key");
            o1.h_2.d(string, "getString(...)");
            boolean enabled = this.payload.getBoolean("enabled");

            synchronized (OfflineStore.lock) {
                // Keys longer than 600 chars, empty keys or whitespace-only keys are rejected
                // before prefs are touched; e.g. a 601-char key throws IllegalArgumentException.
                if (!(string.length() <= 600) || StringsKt.isBlank(string)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                SharedPreferences.Editor edit = offlineStore.prefs.edit();
                Set set;
                if (enabled) {
                    Set<String> pins = offlineStore.getPins();
                    // A new LinkedHashSet is built instead of changing the set from getPins; it
                    // keeps the existing order and appends the key, and adding a key already
                    // pinned leaves the contents unchanged.
                    set = new LinkedHashSet(MapsKt.mapCapacity(pins.size() + 1));
                    set.addAll(pins);
                    set.add(string);
                } else {
                    // Removing a key that isn't pinned writes the same contents back.
                    set = SetsKt.minus(offlineStore.getPins(), string);
                }
                edit.putStringSet("pins", set).apply();
            }

            // "enabled" is read from the payload again, outside the lock; only pinning schedules a
            // download.
            if (this.payload.getBoolean("enabled")) {
                DownloadWorker.schedule(this.activity);
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
