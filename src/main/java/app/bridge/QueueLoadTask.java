/*
 * Turns a play request's media items into the queue to load and picks the item where playback
 * starts. The clicked item, chosen by index, selects one of three sources. This app's own request
 * whose media id is a server audio path gets a single streamed item. Another app's request for one
 * matching track id gets the offline library. Any other request goes to the session callback. The
 * start index is the first resolved item whose media id equals the clicked id's last
 * colon-separated segment, else 0. The streaming path also writes an Authorization header into the
 * service's shared HTTP data source factory.
 */
package app.bridge;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.session.MediaSession;

import callback.SessionCallback;

import com.google.common.collect.ImmutableList;

import com.torbetro.wave.PlaybackService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Resolves the queue for a play request. Returns MediaItemsWithStartPosition with the resolved list, the start position
 * and the unchanged requestId.
 */
public final class QueueLoadTask implements Function0 {
    public final ImmutableList items;
    public final int index;
    public final PlaybackService service;
    /**
     * Only its package name is read, to tell this app's own requests from other apps' requests.
     */
    public final MediaSession.ControllerInfo request;
    public final SessionCallback fallback;
    public final long requestId;

    public QueueLoadTask(ImmutableList items, int index, PlaybackService service, MediaSession.ControllerInfo request, SessionCallback fallback, long requestId) {
        super();
        this.items = items;
        this.index = index;
        this.service = service;
        this.request = request;
        this.fallback = fallback;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke() {
        try {
            int idx = this.index;
            int defaultIndex = 0;
            // A negative index is treated as 0; an index past the end leaves nothing clicked,
            // which rules out the first two sources.
            if (idx < 0) {
                idx = 0;
            }
            ImmutableList items = this.items;
            o1.h_2.e(items, "<this>");
            Uri noUri = null;
            MediaItem clicked = (MediaItem) (idx >= 0 && idx < items.size() ? items.get(idx) : null);
            String clickedUri = clicked != null ? clicked.mediaId : null;
            PlaybackService playbackService = this.service;
            String trackId;
            if (clickedUri != null) {
                // Keeps the text after the last colon, or the whole id if it has none; for example
                // x:liked:42 gives 42.
                trackId = StringsKt.substringAfterLast(clickedUri, ':', clickedUri);
            } else {
                trackId = null;
            }
            boolean ownPackage = o1.h_2.a(this.request.getPackageName(), playbackService.getPackageName());
            // Another app's request replays from the offline library only when items.j is 1, a
            // track id was found and TRACK_ID accepts it.
            int playsOffline = items.size() == 1 && !ownPackage && trackId != null && JsonArrayUtilsKt.TRACK_ID.matches(trackId) ? 1 : 0;
            String apiPath;
            if (clickedUri != null && ownPackage) {
                // matches() needs the entire media id to fit the pattern, so a full URL or any
                // extra prefix falls through to the other sources.
                Pattern pattern = Pattern.compile("/api/(preview/audio/[A-Za-z0-9_-]{11}|podcasts/audio/[a-f0-9]{24})");
                o1.h_2.d(pattern, "compile(...)");
                if (pattern.matcher(clickedUri).matches()) {
                    apiPath = clickedUri;
                } else {
                    apiPath = null;
                }
            } else {
                apiPath = null;
            }
            int found = -1;
            List resolved;
            if (apiPath != null && clicked != null) {
                // stream from the server with the stored credentials
                OfflineStore offlineStore = playbackService.dataStore;
                if (offlineStore == null) {
                    o1.h_2.h("store");
                    throw null;
                }
                Credentials creds = offlineStore.getCredentials();
                if (creds == null) {
                    // Missing credentials fail the request instead of attempting a stream without
                    // authorization.
                    throw new IllegalStateException("Required value was null.");
                }
                DefaultHttpDataSource.Factory headers = playbackService.httpHeaders;
                if (headers == null) {
                    o1.h_2.h("headers");
                    throw null;
                }
                String bearer = "Bearer " + creds.key;
                // This changes the shared factory, so data sources it creates afterwards send the
                // same bearer token as well.
                headers.setDefaultRequestProperties(MapsKt.mapOf(new kotlin.Pair("Authorization", bearer)));
                MediaItem.Builder builder = clicked.buildUpon();
                // The path is appended to the stored base URL as it is; the clicked item keeps its
                // media id and metadata, with only its URI replaced.
                String url = creds.url + apiPath;
                builder.setUri(url != null ? Uri.parse(url) : noUri);
                resolved = CollectionsKt.listOf(builder.build());
            } else if (playsOffline != 0) {
                String group;
                if (clickedUri != null) {
                    // Only browse: ids name a group; any other id queues the whole track list.
                    if (!StringsKt.startsWith(clickedUri, "browse:", false)) {
                        clickedUri = null;
                    }
                    if (clickedUri != null) {
                        // The group is the text between the first and second colon, URL-decoded:
                        // browse:artist%3AAnn:42 gives artist%3AAnn and then artist:Ann, while
                        // browse:liked gives liked.
                        String rest = StringsKt.substringAfter(clickedUri, ':', clickedUri);
                        int colon = StringsKt.indexOf(rest, ':', 0, false);
                        if (colon != -1) {
                            rest = rest.substring(0, colon);
                            o1.h_2.d(rest, "substring(...)");
                        }
                        group = Uri.decode(rest);
                    } else {
                        group = null;
                    }
                } else {
                    group = null;
                }
                Iterable tracks;
                if (group != null) {
                    OfflineStore offlineStore = playbackService.dataStore;
                    if (offlineStore == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    tracks = playbackService.getChildren(group, offlineStore.getLibrary());
                } else {
                    OfflineStore offlineStore = playbackService.dataStore;
                    if (offlineStore == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    tracks = JsonArrayUtilsKt.getObjectList("tracks", offlineStore.getLibrary());
                }
                ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tracks, 10));
                for (JSONObject track : (Iterable<JSONObject>) tracks) {
                    // getString throws for a track without an id, which fails the whole request.
                    ids.add(track.getString("id"));
                }
                // The queue holds every track of the group or library, and the clicked track is
                // located among them below.
                resolved = PlaybackService.loadTracksById(playbackService, ids);
            } else {
                resolved = this.fallback.resolveMediaItems(items);
            }
            int position = 0;
            for (MediaItem item : (List<MediaItem>) resolved) {
                // With resolved ids [7, 42, 9] and trackId 42, the start index is 1; a null or
                // absent trackId leaves it at 0.
                if (o1.h_2.a(item.mediaId, trackId)) {
                    found = position;
                    break;
                }
                position++;
            }
            int start = found >= 0 ? found : defaultIndex;
            return new MediaSession.MediaItemsWithStartPosition(resolved, start, this.requestId);
        } catch (Throwable thrown) {
            // Checked exceptions leave unwrapped, so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
