/*
 * Builds one page of children for a media-browser category from the offline library JSON held by
 * the service's store. invoke reads the library once and then does one of two things. For root,
 * artists and albums it assembles browse rows: the root menu plus playlists, distinct artists, or
 * distinct albums. For any other category it lists the playable tracks that the service returns as
 * that category's children. Browse rows are built in full and paged afterwards, while track lists
 * are paged as JSON and only the visible page becomes media items.
 */
package app.bridge;

import com.torbetro.wave.PlaybackService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.media3.common.MediaItem;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaLibraryService;

public final class LibraryListTask implements Function0 {
    public final PlaybackService service;
    /**
     * Parent id being listed; ids other than root, artists and albums are handed to the service's
     * getChildren.
     */
    public final String category;
    /**
     * offset and limit are only passed on to PlaybackService.page; this class does no range checks
     * of its own.
     */
    public final int offset;
    public final int limit;
    public final MediaLibraryService.LibraryParams params;

    public LibraryListTask(PlaybackService service, String category, int offset, int limit, MediaLibraryService.LibraryParams params) {
        super();
        this.service = service;
        this.category = category;
        this.offset = offset;
        this.limit = limit;
        this.params = params;
    }

    @Override
    public final Object invoke() {
        try {
            PlaybackService service = this.service;
            OfflineStore offlineStore = service.dataStore;
            // A store that was never set ends the request with an exception rather than an empty
            // list.
            if (offlineStore == null) {
                o1.h_2.h("store");
                throw null;
            }
            JSONObject lib = offlineStore.getLibrary();
            // Only the artists and albums branches use this list; root reads playlists instead.
            Iterable tracks = JsonArrayUtilsKt.getObjectList("tracks", lib);
            String category = this.category;
            ArrayList all;
            switch (category) {
                case "root": {
                    // The six fixed rows come first and in this order, so playlists always follow
                    // them.
                    List rows = CollectionsKt.listOf(new MediaItem[]{PlaybackService.browseItem(service, "recent", "Recently played"), PlaybackService.browseItem(service, "offline", "Downloads"), PlaybackService.browseItem(service, "liked", "Liked Songs"), PlaybackService.browseItem(service, "artists", "Artists"), PlaybackService.browseItem(service, "albums", "Albums"), PlaybackService.browseItem(service, "all", "All songs")});
                    Iterable playlists = JsonArrayUtilsKt.getObjectList("playlists", lib);
                    ArrayList collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(playlists, 10));
                    for (JSONObject playlist : (Iterable<JSONObject>) playlists) {
                        // getString throws if a playlist lacks an id or a name, which fails the
                        // whole root listing rather than skipping that one playlist.
                        String string = playlist.getString("id");
                        o1.h_2.d(string, "getString(...)");
                        String string2 = playlist.getString("name");
                        o1.h_2.d(string2, "getString(...)");
                        collection.add(PlaybackService.browseItem(service, string, string2));
                    }
                    // Paging applies to the combined list, so an offset above six starts inside
                    // the playlists.
                    all = (ArrayList) CollectionsKt.plus(rows, collection);
                    return LibraryResult.ofItemList(PlaybackService.page(service, all, this.offset, this.limit), this.params);
                }
                case "artists": {
                    ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tracks, 10));
                    for (JSONObject track : (Iterable<JSONObject>) tracks) {
                        names.add(track.optString("artist"));
                    }
                    // distinct artist names, sorted
                    Iterable artists = CollectionsKt.sorted(CollectionsKt.toList(new LinkedHashSet<>(names)));
                    all = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(artists, 10));
                    for (String artist : (Iterable<String>) artists) {
                        // For tracks by B, A, B the set keeps the first-seen order [B, A], sorting
                        // gives [A, B], and the rows get ids artist:A and artist:B with the plain
                        // names as titles.
                        String artistId = "artist:" + artist;
                        o1.h_2.b(artist);
                        all.add(PlaybackService.browseItem(service, artistId, artist));
                    }
                    return LibraryResult.ofItemList(PlaybackService.page(service, all, this.offset, this.limit), this.params);
                }
                case "albums": {
                    ArrayList withAlbum = new ArrayList<>();
                    for (Object track : tracks) {
                        String album = ((JSONObject) track).optString("album");
                        o1.h_2.d(album, "optString(...)");
                        // Tracks with a blank album name never produce an album row.
                        if (!StringsKt.isBlank(album)) {
                            withAlbum.add(track);
                        }
                    }
                    // one entry per artist and album pair
                    HashSet seen = new HashSet<>();
                    ArrayList albums = new ArrayList<>();
                    for (Object track : withAlbum) {
                        JSONObject object = (JSONObject) track;
                        String artist = object.optString("artist");
                        String album = object.optString("album");
                        // Keying on the pair keeps albums with the same title by different artists
                        // apart; the first track seen for each pair stands for that album.
                        if (seen.add(new kotlin.Pair(artist, album))) {
                            albums.add(track);
                        }
                    }
                    Iterable sorted = CollectionsKt.sortedWith(albums, new SortComparator(0));
                    all = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
                    for (JSONObject album : (Iterable<JSONObject>) sorted) {
                        // Artist Ann with album Blue gives album:["Ann","Blue"]; the JSON array
                        // keeps the two parts separable even when a name contains a colon.
                        String albumId = "album:"
                                + new JSONArray().put(album.optString("artist")).put(album.optString("album"));
                        String title = album.optString("album");
                        o1.h_2.d(title, "optString(...)");
                        all.add(PlaybackService.browseItem(service, albumId, title));
                    }
                    return LibraryResult.ofItemList(PlaybackService.page(service, all, this.offset, this.limit), this.params);
                }
                default:
                    break;
            }
            Iterable children = service.getChildren(category, lib);
            ArrayList playable = new ArrayList<>();
            for (Object track : children) {
                // Unplayable tracks are dropped before paging, so offset and limit count only
                // playable tracks.
                if (service.isPlayable((JSONObject) track)) {
                    playable.add(track);
                }
            }
            Iterable page = PlaybackService.page(service, playable, this.offset, this.limit);
            ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(page, 10));
            for (JSONObject track : (Iterable<JSONObject>) page) {
                // Only the page is converted, and each item is tagged with the category it was
                // listed under.
                items.add(PlaybackService.toMediaItem(service, track, false, null, category, 4));
            }
            return LibraryResult.ofItemList(items, this.params);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so this throws the argument itself; the RuntimeException return
        // type only lets call sites write throw.
        throw (T) thrown;
    }
}
