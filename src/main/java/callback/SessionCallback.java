/*
 * Answers the library session's requests for PlaybackService. Connections get the default commands
 * plus the service's shuffle, repeat and like commands. Custom commands either toggle player modes
 * at once or start a like on the IO dispatcher. Browsing, queue setting and item adding run as
 * tasks through PlaybackService.launchAsFuture, while the root, search and resumption answer with
 * futures that are already complete. Browse ids are cut down to track ids before
 * PlaybackService.loadTracksById, and resumption reads the queue, index, position and modes from
 * the service's stored preferences.
 */
package callback;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;

import app.bridge.BlockRunner;
import app.bridge.JsonArrayUtilsKt;
import app.bridge.LibraryListTask;
import app.bridge.QueueLoadTask;
import app.bridge.TrackLikeTask;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torbetro.wave.PlaybackService;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session callback of PlaybackService: browsing, search, queue requests, the three
 * notification buttons and playback resumption.
 */
public final class SessionCallback implements MediaLibraryService.MediaLibrarySession.Callback {
    /**
     * The owning service; every callback reaches its commands, coroutine scope, preferences and
     * static helpers through it.
     */
    public final PlaybackService service;

    public SessionCallback(PlaybackService service) {
        this.service = service;
    }

    // Resolves requested items to items the player can load, in order; unknown ids are dropped.
    public final List resolveMediaItems(List items) {
        // Only each item's mediaId is kept; whatever else the controller sent is replaced by what
        // loadTracksById returns.
        ArrayList ids = new ArrayList<>();
        for (MediaItem item : (List<MediaItem>) items) {
            ids.add(item.mediaId);
        }
        return resolve(ids);
    }

    // A browse id "browse:<parent>:<id>" stands for its track id.
    private List resolve(List<String> mediaIds) {
        ArrayList ids = new ArrayList<>();
        for (String id : mediaIds) {
            // The id itself is the fallback, so "browse:p:42" becomes "42" and a plain "42" with
            // no colon stays "42".
            ids.add(StringsKt.substringAfterLast(id, ':', id));
        }
        return PlaybackService.loadTracksById(service, ids);
    }

    @Override
    public MediaSession.ConnectionResult onConnect(MediaSession session, MediaSession.ControllerInfo controller) {
        // Adding the three custom commands lets controllers send them; onCustomCommand answers
        // NOT_SUPPORTED to any other action.
        SessionCommands commands = MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon()
                .add(service.shuffleCommand).add(service.repeatCommand).add(service.likeCommand).build();
        return MediaSession.ConnectionResult.accept(commands, MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS);
    }

    @Override
    public ListenableFuture<SessionResult> onCustomCommand(MediaSession session, MediaSession.ControllerInfo controller,
            SessionCommand command, Bundle args) {
        Player player = session.getPlayer();
        // Shuffle and repeat change the player right away and break out to the shared success
        // result after the switch.
        switch (command.customAction) {
            case "wave.shuffle":
                player.setShuffleModeEnabled(!player.getShuffleModeEnabled());
                break;
            case "wave.repeat": {
                // off, all, one, off
                int mode = player.getRepeatMode();
                // Any mode other than OFF or ALL, which for Player means ONE, maps to OFF and
                // closes the cycle.
                player.setRepeatMode(mode == Player.REPEAT_MODE_OFF ? Player.REPEAT_MODE_ALL
                        : mode == Player.REPEAT_MODE_ALL ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
                break;
            }
            case "wave.like": {
                MediaItem item = player.getCurrentMediaItem();
                // With nothing playing there is no id to like, so the call fails with
                // RESULT_ERROR_BAD_VALUE and starts no task.
                if (item == null) {
                    return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_BAD_VALUE));
                }
                // The like may sync with the server, so it runs off the main thread.
                SettableFuture future = SettableFuture.create();
                TrackLikeTask task = new TrackLikeTask(service, item.mediaId, this);
                // Nothing here sets the returned future, so its completion rests with the
                // BlockRunner launched in the service scope.
                BuildersKt.launch(service.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new BlockRunner(future, task, null));
                return future;
            }
            default:
                return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
        }
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
    }

    @Override
    public ListenableFuture<LibraryResult<MediaItem>> onGetLibraryRoot(MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo browser, MediaLibraryService.LibraryParams params) {
        // The root is the same browse item, id "root" and title "Wave", for every browser, and it
        // echoes the caller's params.
        return Futures.immediateFuture(LibraryResult.ofItem(PlaybackService.browseItem(service, "root", "Wave"), params));
    }

    @Override
    public ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetChildren(MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo browser, String parentId, int page, int pageSize, MediaLibraryService.LibraryParams params) {
        // The parent id, page and page size go to LibraryListTask as they are; launchAsFuture
        // turns its result into the returned future.
        return PlaybackService.launchAsFuture(service, new LibraryListTask(service, parentId, page, pageSize, params));
    }

    @Override
    public ListenableFuture<LibraryResult<Void>> onSearch(MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo browser, String query, MediaLibraryService.LibraryParams params) {
        // The search runs here only to report the hit count, and onGetSearchResult runs
        // searchTracks again for each page it is asked for.
        session.notifySearchResultChanged(browser, query, PlaybackService.searchTracks(service, query).size(), params);
        return Futures.immediateFuture(LibraryResult.ofVoid());
    }

    @Override
    public ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetSearchResult(MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo browser, String query, int page, int pageSize, MediaLibraryService.LibraryParams params) {
        ArrayList items = new ArrayList<>();
        // PlaybackService.page cuts the full result list down to the requested page, and each
        // track's JSON becomes a MediaItem with the fixed arguments false, null, null, 12.
        for (Object track : PlaybackService.page(service, PlaybackService.searchTracks(service, query), page, pageSize)) {
            items.add(PlaybackService.toMediaItem(service, (JSONObject) track, false, null, null, 12));
        }
        return Futures.immediateFuture(LibraryResult.ofItemList(items, params));
    }

    @Override
    public ListenableFuture<MediaSession.MediaItemsWithStartPosition> onSetMediaItems(MediaSession session,
            MediaSession.ControllerInfo controller, List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        // The items are copied into an ImmutableList before the task runs, so later changes to the
        // caller's list can't reach it.
        return PlaybackService.launchAsFuture(service,
                new QueueLoadTask(ImmutableList.copyOf(mediaItems), startIndex, service, controller, this, startPositionMs));
    }

    @Override
    public ListenableFuture<List<MediaItem>> onAddMediaItems(MediaSession session, MediaSession.ControllerInfo controller,
            List<MediaItem> mediaItems) {
        // Adding items uses TrackLikeTask's two-argument constructor with this callback and a
        // copied list.
        return PlaybackService.launchAsFuture(service, new TrackLikeTask(this, ImmutableList.copyOf(mediaItems)));
    }

    // The queue saveQueueState stored, with its modes. Index and position hold only while every
    // saved id still resolves.
    @Override
    public ListenableFuture<MediaSession.MediaItemsWithStartPosition> onPlaybackResumption(MediaSession session,
            MediaSession.ControllerInfo controller) {
        // All resumption state lives in one SharedPreferences under the keys queue, index,
        // position, shuffle and repeat.
        SharedPreferences prefs = service.dataStore.prefs;
        List<String> ids;
        try {
            // A missing queue defaults to "[]", and a value that isn't valid JSON falls back to an
            // empty list, so both resume with an empty queue.
            ids = JsonArrayUtilsKt.toNonBlankStringList(new JSONArray(prefs.getString("queue", "[]")));
        } catch (JSONException e) {
            ids = new ArrayList<>();
        }
        List items = resolve(ids);
        int index = prefs.getInt("index", 0);
        // For example, with 5 ids saved and 4 resolving, same is false, so playback starts at item
        // 0 with C.TIME_UNSET. With all 5 resolving and a saved index of 3, it starts at item 3 at
        // the saved position; a negative or out-of-range index also gives 0.
        boolean same = items.size() == ids.size() && index >= 0 && index < items.size();
        Player player = session.getPlayer();
        player.setShuffleModeEnabled(prefs.getBoolean("shuffle", false));
        // The stored repeat int goes straight to setRepeatMode as a Player repeat constant. Both
        // modes are restored even when the queue comes back empty.
        player.setRepeatMode(prefs.getInt("repeat", Player.REPEAT_MODE_OFF));
        // C.TIME_UNSET lets the player begin at the item's default position instead of a saved
        // position that belonged to a different queue.
        return Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(items,
                same ? index : 0, same ? prefs.getLong("position", 0L) : C.TIME_UNSET));
    }
}
