package app.player;

import app.media.MediaSize;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class MediaSizeEvent {
    public final MediaSize mediaSize;

    public MediaSizeEvent(MediaSize mediaSize) {
        this.mediaSize = mediaSize;
    }
}
