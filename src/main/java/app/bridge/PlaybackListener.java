/*
 * Saves the playback service's queue state after each player event it listens to.
 */
package app.bridge;

import com.torbetro.wave.PlaybackService;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

public final class PlaybackListener implements Player.Listener {

    public final PlaybackService service;

    public PlaybackListener(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        service.saveQueueState();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        service.saveQueueState();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleEnabled) {
        service.saveQueueState();
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // A missing item counts as the empty id.
        String mediaId = mediaItem != null ? mediaItem.mediaId : null;
        if (mediaId == null) mediaId = "";
        // Per-track fields reset when the media id changes or when the reason is 0
        // (Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT), so a repeat of the same item also starts
        // fresh.
        if (!mediaId.equals(service.lastMediaId) || reason == 0) {
            service.lastMediaId = mediaId;
            service.stateFlag = false;
            service.lastEventTime = 0L;
        }
        service.saveQueueState();
    }
}
