package app.tracker;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ValueObserver {
    public Object value;
    public Object listener;
}
