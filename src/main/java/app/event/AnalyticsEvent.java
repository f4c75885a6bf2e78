package app.event;

import app.analytics.EventTime;
import app.player.Counters;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class AnalyticsEvent {
    public final EventTime eventTime;
    public final Counters counters;

    public AnalyticsEvent(EventTime eventTime, Counters counters) {
        this.eventTime = eventTime;
        this.counters = counters;
    }
}
