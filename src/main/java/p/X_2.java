package p;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

/**
 * media3's Player.Listener under the name PlaybackListener implements: f, v, T and t are
 * onPlaybackStateChanged, onIsPlayingChanged, onShuffleModeEnabledChanged and onMediaItemTransition.
 */
public interface X_2 extends Player.Listener {
    void f(int playbackState);

    void v(boolean isPlaying);

    void T(boolean shuffleModeEnabled);

    void t(MediaItem mediaItem, int reason);

    @Override
    default void onPlaybackStateChanged(int playbackState) { f(playbackState); }

    @Override
    default void onIsPlayingChanged(boolean isPlaying) { v(isPlaying); }

    @Override
    default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { T(shuffleModeEnabled); }

    @Override
    default void onMediaItemTransition(MediaItem mediaItem, int reason) { t(mediaItem, reason); }
}
