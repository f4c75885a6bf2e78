package app.player;

import app.media.Timeline;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionItem {
    public Timeline timeline;
}
