package upstream;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.bridge.JsonArrayUtilsKt;
import app.bridge.OfflineStore;
import app.bridge.ServiceRefreshJob;

import com.torbetro.wave.PlaybackService;

import java.util.UUID;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Kind 2 is PlaybackService's periodic tick, once a second on its serviceHandler: saves the queue,
 * pauses when the sleep timer has passed, and counts listening time. After 30 s of playing one
 * library track it stores one listen and sends the pending listens.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final PlaybackService service;
    // Uptime of the last tick; 0 before the first.
    public long lastTick;

    public IndexedRunnable(int kind, PlaybackService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        PlaybackService service = this.service;
        service.saveQueueState();
        ExoPlayer player = service.player;
        OfflineStore store = service.dataStore;
        SharedPreferences prefs = store.prefs;
        long sleepUntil = prefs.getLong("sleepUntil", 0L);
        if (sleepUntil > 0L && System.currentTimeMillis() >= sleepUntil) {
            player.pause();
            prefs.edit().remove("sleepUntil").apply();
        }
        long now = SystemClock.uptimeMillis();
        MediaItem item = player.getCurrentMediaItem();
        String id = item != null ? item.mediaId : "";
        // PlaybackListener restarts the count on each new item or repeat; this catches the rest.
        if (!id.equals(service.lastMediaId)) {
            service.lastMediaId = id;
            service.stateFlag = false;
            service.lastEventTime = 0L;
        }
        // lastEventTime holds the ms played of this item, stateFlag whether its listen is stored.
        if (player.isPlaying() && !service.stateFlag && this.lastTick != 0L) {
            service.lastEventTime += now - this.lastTick;
            if (service.lastEventTime >= 30000L) {
                service.stateFlag = true;
                // Only library tracks count, not previews or podcasts.
                if (JsonArrayUtilsKt.TRACK_ID.matches(id) && store.findTrack(id) != null) {
                    prefs.edit().putString("listen:" + UUID.randomUUID(), id).apply();
                    // Sending is network I/O, so it runs off the main thread.
                    BuildersKt.launch(service.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ServiceRefreshJob(service, null));
                }
            }
        }
        this.lastTick = now;
        service.serviceHandler.postDelayed(this, 1000L);
    }
}
