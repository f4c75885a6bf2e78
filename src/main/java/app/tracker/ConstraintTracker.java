package app.tracker;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ConstraintTracker {
    public Object currentState;
}
