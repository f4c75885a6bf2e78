/*
 * Coroutine body that drops one track id from the "wanted" set and deletes its audio file, unless
 * a pinned playlist still holds that track. Under OfflineStore.lock it expands every pin through
 * filterTracks against the stored library, then writes the smaller set and deletes the file found
 * by getAudioFile. It returns the delete outcome as a Boolean, or null when no file exists, and
 * errors propagate unchecked.
 */
package app.bridge;

import android.content.SharedPreferences;

import com.torbetro.wave.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class WantRemover extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final JSONObject payload;

    public WantRemover(MainActivity activity, Continuation completion, JSONObject payload) {
        super(2, completion);
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((WantRemover) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new WantRemover(this.activity, completion, this.payload);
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
            String string = this.payload.getString("id");
            o1.h_2.d(string, "getString(...)");

            synchronized (OfflineStore.lock) {
                Set<String> pins = offlineStore.getPins();
                // Each pin is expanded into its tracks; any track whose "id" equals the requested
                // one aborts with "Unpin the playlist first" before prefs or files change.
                if (!pins.isEmpty()) {
                    Iterator<String> pinsIterator = pins.iterator();
                    while (true) {
                        if (!pinsIterator.hasNext()) {
                            break;
                        }
                        String pin = pinsIterator.next();
                        o1.h_2.b(pin);
                        List tracks = offlineStore.filterTracks(pin, offlineStore.getLibrary());
                        if (!tracks.isEmpty()) {
                            Iterator trackIterator = tracks.iterator();
                            while (true) {
                                if (!trackIterator.hasNext()) {
                                    break;
                                }
                                if (o1.h_2.a(((JSONObject) trackIterator.next()).optString("id"), string)) {
                                    throw new IllegalArgumentException("Unpin the playlist first");
                                }
                            }
                        }
                    }
                }
                SharedPreferences.Editor edit = offlineStore.prefs.edit();
                Set<String> stringSet = offlineStore.prefs.getStringSet("wanted", SetsKt.emptySet());
                o1.h_2.b(stringSet);
                // minus returns a new set without the id; an id that was not wanted writes the
                // same contents back, and its file is still looked up and deleted.
                edit.putStringSet("wanted", SetsKt.minus(CollectionsKt.toSet(stringSet), string)).apply();
                File audioFile = offlineStore.getAudioFile(string);
                // The file is deleted while the lock is still held, after the set update has been
                // queued with apply.
                return audioFile != null ? Boolean.valueOf(audioFile.delete()) : null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
