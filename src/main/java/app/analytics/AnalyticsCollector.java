package app.analytics;

import app.session.dispatch.MediaPeriodId;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class AnalyticsCollector {
    public QueueTracker queueTracker;

    public abstract EventTime createEventTime(MediaPeriodId periodId);

    public abstract void sendEvent(EventTime eventTime, int eventFlag, Object event);
}
