package app.internal;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class StateTracker {
    public Object value;
}
