/*
 * Abstract player state whose public fields callers read and write directly: the video size,
 * listeners, analytics collector, pending acknowledgment count and discontinuity flag and reason,
 * the current PlaybackInfo and the masking window index and position in milliseconds. Subclasses
 * supply the thread check, renderer messages and the method that applies a new PlaybackInfo.
 */
package app.player;

import app.analytics.AnalyticsCollector;
import app.media.MediaSize;
import app.media.Period;
import java.util.List;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionRecord {
    public MediaSize mediaSize;
    public ListenerList listeners;
    public AnalyticsCollector analytics;
    public int pendingOperationAcks;
    public int pendingDiscontinuityReason;
    public boolean pendingDiscontinuity;
    public PlaybackInfo playbackInfo;
    public int maskingWindowIndex;
    public long maskingWindowPositionMs;
    public List items;
    public Period period;

    public abstract void verifyThread();

    public abstract void sendRendererMessage(int trackType, int messageType, Object payload);

    /**
     * The new PlaybackInfo comes with its timeline change reason, whether the position jumped and
     * why, and the window start position in microseconds.
     */
    public abstract void updatePlaybackInfo(PlaybackInfo playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int positionDiscontinuityReason, long discontinuityWindowStartPositionUs, int ignored, boolean repeatCurrentMediaItem);
}
