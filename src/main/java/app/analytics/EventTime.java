package app.analytics;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class EventTime {
}
