/*
 * Runs one of two session jobs, chosen by the constructor used. One job toggles a track's liked
 * flag in the offline library and the other hands a list of items to the session callback for
 * resolution. The toggle looks the track up and computes the new flag. It then rewrites the stored
 * library under the store's lock and tries a server sync when online. The resolve job returns the
 * callback's result directly.
 */
package app.bridge;

import androidx.media3.session.SessionResult;

import callback.SessionCallback;

import com.google.common.collect.ImmutableList;
import com.torbetro.wave.PlaybackService;

import java.io.Serializable;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class TrackLikeTask implements Function0 {
    /**
     * 0 selects the like toggle and 1 the resolve job; receiver and argument change type with it
     * and are cast back in invoke.
     */
    public final int kind;
    public final Object receiver;
    public final Serializable argument;

    public TrackLikeTask(SessionCallback callback, ImmutableList items) {
        this.kind = 1;
        this.receiver = callback;
        this.argument = items;
    }

    public TrackLikeTask(PlaybackService service, String trackId, SessionCallback callback) {
        this.kind = 0;
        this.receiver = service;
        this.argument = trackId;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    PlaybackService service = (PlaybackService) this.receiver;
                    String id = (String) this.argument;
                    OfflineStore this_toggleLike = service.dataStore;
                    if (this_toggleLike == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    JSONObject track = this_toggleLike.findTrack(id);
                    if (track == null) {
                        // An unknown id returns an error result without touching storage.
                        return new SessionResult(-3);
                    }
                    OfflineStore offlineStore2 = service.dataStore;
                    if (offlineStore2 == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    // The new value comes from the copy that findTrack returned: liked 0 becomes
                    // 1, and any other value, such as 1, becomes 0.
                    int like = track.optInt("liked") == 0 ? 1 : 0;
                    // flip the liked flag inside the stored library and persist it
                    synchronized (OfflineStore.lock) {
                        JSONObject library = offlineStore2.getLibrary();
                        Iterator iterator = JsonArrayUtilsKt.getObjectList("tracks", library).iterator();
                        Object found;
                        do {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator.next();
                        } while (!o1.h_2.a(((JSONObject) found).optString("id"), id));
                        JSONObject track2 = (JSONObject) found;
                        if (track2 != null) {
                            track2.put("liked", like);
                            // The per-track key and the whole library string go into one edit, and
                            // apply() writes it asynchronously.
                            offlineStore2.prefs.edit().putBoolean("like:" + id, like != 0).putString("library", library.toString()).apply();
                        }
                    }
                    OfflineStore offlineStore4 = service.dataStore;
                    if (offlineStore4 == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    // Sync runs only when online. A failure is passed to ResultKt.createFailure and does not undo
                    // the local change or alter the result.
                    if (offlineStore4.isOnline()) {
                        try {
                            OfflineStore offlineStore5 = service.dataStore;
                            if (offlineStore5 == null) {
                                o1.h_2.h("store");
                                throw null;
                            }
                            offlineStore5.syncLibrary();
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                    }
                    return new SessionResult(0);
                }
                default: {
                    // The callback's result is returned without any change.
                    return ((SessionCallback) this.receiver).resolveMediaItems((ImmutableList) this.argument);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
