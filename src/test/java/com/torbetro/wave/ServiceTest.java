/*
 * Checks the playback service from outside, mostly through the MediaBrowser the activity holds,
 * and once through a second browser under another package name. Setup starts the host, launches
 * the activity, takes the running service and logs in, so each test starts logged in. Browser
 * calls return futures, and get() idles until each is done. Assertions read the service's own
 * player, the stored preferences and the server's request and listen logs.
 */
package com.torbetro.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaBrowser;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionToken;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PlaybackService's jobs, through a MediaBrowser connected to the running service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    MainActivity activity;
    MediaBrowser browser;
    /**
     * The running service, so tests can read its player and drive its save-queue tick directly.
     */
    PlaybackService service;

    @Before
    public void start() throws Exception {
        Host.start();
        activity = Host.launch();
        browser = activity.getPlayer();
        service = Host.service.get();
        Host.call(activity, "login", new JSONObject().put("url", Host.server.url()).put("username", "alice").put("password", "correct horse").toString());
    }

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Waits through Host.idleUntil until the future is done, then reads its value.
     */
    static <T> T get(ListenableFuture<T> future) throws Exception {
        Host.idleUntil(future::isDone);
        return future.get();
    }

    /**
     * Returns the media ids of one page of a browse node's children; page is zero-based and size
     * is the page length.
     */
    List<String> ids(String parent, int page, int size) throws Exception {
        return ids(get(browser.getChildren(parent, page, size, null)));
    }

    static List<String> ids(LibraryResult<ImmutableList<MediaItem>> result) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : result.value) ids.add(item.mediaId);
        return ids;
    }

    List<String> queue() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < service.player.getMediaItemCount(); i++) ids.add(service.player.getMediaItemAt(i).mediaId);
        return ids;
    }

    @Test
    public void browseTheLibrary() throws Exception {
        assertEquals("root", get(browser.getLibraryRoot(null)).value.mediaId);
        // The root lists the fixed folders first, then one entry per playlist.
        assertEquals(List.of("recent", "offline", "liked", "artists", "albums", "all", "pl-morning", "pl-road"), ids("root", 0, 100));
        assertEquals(List.of("artist:Copper Fields", "artist:Mira Sol", "artist:Nora Vale"), ids("artists", 0, 100));
        // Album ids carry a JSON array of artist name and album title.
        assertEquals(List.of("album:[\"Copper Fields\",\"Dust and Daylight\"]", "album:[\"Nora Vale\",\"Harbor Lights\"]", "album:[\"Mira Sol\",\"Last Stop\"]"), ids("albums", 0, 100));
        // Recent: played tracks, newest first (the stand-in server marks listens as played).
        List<String> recent = new ArrayList<>();
        // The expected order comes from the stored library: tracks with a played time, newest
        // first, each prefixed browse:recent:.
        for (JSONObject track : app.bridge.JsonArrayUtilsKt.getObjectList("tracks", activity.store.getLibrary())) {
            if (track.optLong("played") > 0) recent.add(track.optString("id"));
        }
        recent.sort(java.util.Comparator.comparingLong(id -> -activity.store.findTrack(id).optLong("played")));
        recent.replaceAll(id -> "browse:recent:" + id);
        assertTrue(recent.size() >= 3);
        assertEquals(recent, ids("recent", 0, 100));
        // Folder children are ids of the form browse:<folder>:<track>.
        assertEquals(List.of("browse:liked:harbor-1", "browse:liked:dust-1"), ids("liked", 0, 100));
        assertEquals(List.of("browse:pl-road:dust-2", "browse:pl-road:harbor-2", "browse:pl-road:harbor-3"), ids("pl-road", 0, 100));
        assertEquals(3, ids("artist:Nora Vale", 0, 100).size());
        assertEquals(2, ids("album:[\"Copper Fields\",\"Dust and Daylight\"]", 0, 100).size());
        // An album id whose suffix is not JSON gives no children and no error.
        assertEquals(List.of(), ids("album:not json", 0, 100));
        // Pages: page 1 of size 4 holds items 4 and 5; past the end is empty.
        assertEquals(List.of("browse:all:dust-2", "browse:all:night_bus"), ids("all", 1, 4));
        assertEquals(List.of(), ids("all", 3, 4));
        // A folder can be browsed but not played.
        MediaItem folder = get(browser.getChildren("root", 0, 1, null)).value.get(0);
        assertTrue(folder.mediaMetadata.isBrowsable);
        assertFalse(folder.mediaMetadata.isPlayable);
        // Offline, only downloaded tracks are offered.
        writeAudio("night_bus", 10044);
        // Only night_bus has a file, so with offline mode on, both all and offline list it alone.
        activity.store.prefs.edit().putBoolean("offlineMode", true).commit();
        assertEquals(List.of("browse:all:night_bus"), ids("all", 0, 100));
        assertEquals(List.of("browse:offline:night_bus"), ids("offline", 0, 100));
    }

    @Test
    public void searchNeedsEveryTermAndOnlyPlayableTracks() throws Exception {
        // Matching ignores case and extra spaces; three tracks match both nora and harbor.
        assertEquals(3, searchIds("  nora   HARBOR ").size());
        // Every term must match: low with nora leaves one track, low with copper leaves none.
        assertEquals(List.of("harbor-1"), searchIds("low nora"));
        assertEquals(List.of(), searchIds("low copper"));
        assertEquals(List.of("harbor-1", "harbor-2"), searchIds("nora").subList(0, 2));
        // No track is downloaded here, so offline mode leaves nothing to find.
        activity.store.prefs.edit().putBoolean("offlineMode", true).commit();
        assertEquals(List.of(), searchIds("nora"));
    }

    /**
     * search() must finish before getSearchResult pages the results for the same query.
     */
    List<String> searchIds(String query) throws Exception {
        get(browser.search(query, null));
        return ids(get(browser.getSearchResult(query, 0, 100, null)));
    }

    /**
     * Writes a WAV of the given length from the server's generator to the path a download would
     * use.
     */
    void writeAudio(String id, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "audio/" + id + ".audio"))) {
            out.write(stubs.WaveServer.wav(id, bytes));
        }
    }

    @Test
    public void queueResolvesLocalFilesFirstThenStreamsAndAddsItems() throws Exception {
        writeAudio("harbor-1", 8044);
        // Start index 1 at position 0. The unknown id gone is dropped, leaving two items, and the
        // current index stays on harbor-2.
        browser.setMediaItems(List.of(new MediaItem.Builder().setMediaId("harbor-1").build(), new MediaItem.Builder().setMediaId("harbor-2").build(),
                new MediaItem.Builder().setMediaId("gone").build()), 1, 0);
        Host.idleUntil(() -> service.player.getMediaItemCount() == 2);
        // harbor-1 has a local file and plays from a file URI. harbor-2 has none and streams from
        // the server's audio path.
        assertEquals("file", service.player.getMediaItemAt(0).localConfiguration.uri.getScheme());
        assertEquals(Host.server.url() + "/api/audio/harbor-2", service.player.getMediaItemAt(1).localConfiguration.uri.toString());
        assertEquals(1, service.player.getCurrentMediaItemIndex());
        browser.prepare();
        Host.idleUntil(() -> service.player.getPlaybackState() == Player.STATE_READY);
        assertTrue(Host.server.requests.contains("GET /api/audio/harbor-2"));
        // A browse id added to the queue is reduced to its track id.
        browser.addMediaItem(new MediaItem.Builder().setMediaId("browse:liked:dust-1").build());
        Host.idleUntil(() -> service.player.getMediaItemCount() == 3);
        assertEquals("dust-1", service.player.getMediaItemAt(2).mediaId);
    }

    @Test
    public void anotherAppsBrowseItemReplaysItsGroup() throws Exception {
        // A context reporting another package name, so the service sees this browser as a
        // different app.
        ContextWrapper car = new ContextWrapper(activity.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return "com.example.car";
            }
        };
        MediaBrowser other = get(new MediaBrowser.Builder(car, new SessionToken(activity, new ComponentName(activity, PlaybackService.class))).buildAsync());
        // One playlist item set from another app queues the whole pl-road playlist and starts on
        // that item, index 1.
        other.setMediaItem(new MediaItem.Builder().setMediaId("browse:pl-road:harbor-2").build());
        Host.idleUntil(() -> service.player.getMediaItemCount() == 3);
        assertEquals(List.of("dust-2", "harbor-2", "harbor-3"), queue());
        assertEquals(1, service.player.getCurrentMediaItemIndex());
        other.release();
    }

    @Test
    public void notificationButtonsShuffleRepeatAndLike() throws Exception {
        browser.setMediaItems(List.of(new MediaItem.Builder().setMediaId("harbor-3").build()));
        Host.idleUntil(() -> service.player.getMediaItemCount() == 1);
        // The like command is offered to controllers once a track is queued.
        assertTrue(browser.getAvailableSessionCommands().contains(new SessionCommand("wave.like", Bundle.EMPTY)));
        get(browser.sendCustomCommand(new SessionCommand("wave.shuffle", Bundle.EMPTY), Bundle.EMPTY));
        assertTrue(service.player.getShuffleModeEnabled());
        int[] modes = new int[3];
        // Three presses step the repeat mode through ALL (2), ONE (1) and OFF (0).
        for (int i = 0; i < 3; i++) {
            get(browser.sendCustomCommand(new SessionCommand("wave.repeat", Bundle.EMPTY), Bundle.EMPTY));
            modes[i] = service.player.getRepeatMode();
        }
        assertEquals("[2, 1, 0]", java.util.Arrays.toString(modes));
        get(browser.sendCustomCommand(new SessionCommand("wave.like", Bundle.EMPTY), Bundle.EMPTY));
        // Like changes the stored library at once. The server catches up later, so the test idles
        // for it.
        assertEquals(1, activity.store.findTrack("harbor-3").getInt("liked"));
        Host.idleUntil(() -> Host.server.track("harbor-3").optInt("liked") == 1);
        get(browser.sendCustomCommand(new SessionCommand("wave.like", Bundle.EMPTY), Bundle.EMPTY));
        assertEquals(0, activity.store.findTrack("harbor-3").getInt("liked"));
        Host.idleUntil(() -> Host.server.track("harbor-3").optInt("liked") == 0);
    }

    @Test
    public void playbackResumesTheSavedQueue() throws Exception {
        // Queue, index, position, shuffle and repeat are saved in preferences; play() on the empty
        // player restores them.
        activity.store.prefs.edit().putString("queue", "[\"harbor-1\",\"dust-1\",\"night_bus\"]").putInt("index", 2).putLong("position", 250)
                .putBoolean("shuffle", true).putInt("repeat", Player.REPEAT_MODE_ALL).commit();
        browser.play();
        Host.idleUntil(() -> service.player.getMediaItemCount() == 3);
        assertEquals(List.of("harbor-1", "dust-1", "night_bus"), queue());
        assertEquals(2, service.player.getCurrentMediaItemIndex());
        assertTrue(service.player.getShuffleModeEnabled());
        assertEquals(Player.REPEAT_MODE_ALL, service.player.getRepeatMode());
    }

    @Test
    public void tickSavesTheQueueSleepsAndReportsListens() throws Exception {
        // A far larger file than the other tests write, so harbor-2 keeps playing while the tick
        // runs.
        writeAudio("harbor-2", 1_280_044);
        browser.setMediaItems(List.of(new MediaItem.Builder().setMediaId("harbor-1").build(), new MediaItem.Builder().setMediaId("harbor-2").build()), 1, 0);
        // Robolectric's audio plays a file as fast as it loads, so the track repeats to keep playing.
        browser.setRepeatMode(Player.REPEAT_MODE_ONE);
        browser.prepare();
        browser.play();
        // The tick runs each second on its own; it has saved the queue.
        Host.idleUntil(() -> service.player.isPlaying() && "[\"harbor-1\",\"harbor-2\"]".equals(activity.store.prefs.getString("queue", null)));
        assertEquals(1, activity.store.prefs.getInt("index", -1));
        // 30 s of playing one library track make one listen, which is sent and removed.
        service.lastMediaId = "harbor-2";
        service.saveQueueRunnable.lastTick = SystemClock.uptimeMillis() - 30_000;
        int before = Host.server.listens.size();
        service.saveQueueRunnable.run();
        service.saveQueueRunnable.run();
        Host.idleUntil(() -> Host.server.listens.size() == before + 1);
        assertEquals("harbor-2", Host.server.listens.get(before).getString("id"));
        // Pending listens live under listen: keys and are removed once sent.
        Host.idleUntil(() -> activity.store.prefs.getAll().keySet().stream().noneMatch(k -> k.startsWith("listen:")));
        // A repeat of the same track counts again.
        browser.seekTo(service.player.getDuration() - 100);
        Host.idleUntil(() -> !service.stateFlag);
        Host.idleUntil(() -> {
            if (service.player.isPlaying() && !service.stateFlag) {
                service.saveQueueRunnable.lastTick = SystemClock.uptimeMillis() - 30_000;
                service.saveQueueRunnable.run();
            }
            return Host.server.listens.size() == before + 2;
        });
        // The sleep timer pauses playback once it has passed, and is cleared.
        activity.store.prefs.edit().putLong("sleepUntil", System.currentTimeMillis() - 1).commit();
        Host.idleUntil(() -> !service.player.getPlayWhenReady());
        assertFalse(activity.store.prefs.contains("sleepUntil"));
    }

    @Test
    public void listensLeftFromEarlierAreSentAtStart() throws Exception {
        // The host is stopped before the listen is stored, so it is only found when the host
        // starts again.
        Host.stop();
        activity.store.prefs.edit().putString("listen:abc", "dust-1").commit();
        int before = Host.server.listens.size();
        Host.start();
        Host.idleUntil(() -> Host.server.listens.size() == before + 1);
        // The part of the key after listen: is sent as the event, and the stored value as the id.
        assertEquals("{\"id\":\"dust-1\",\"event\":\"abc\"}", Host.server.listens.get(before).toString());
        Host.idleUntil(() -> !activity.store.prefs.contains("listen:abc"));
    }
}
