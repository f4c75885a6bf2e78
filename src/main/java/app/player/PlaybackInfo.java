package app.player;

import app.media.Timeline;
import app.session.dispatch.MediaPeriodId;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class PlaybackInfo {
    public Timeline timeline;
    public MediaPeriodId periodId;
    public long startPositionUs;
    public long positionUs;
}
