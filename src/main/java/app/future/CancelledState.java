package app.future;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class CancelledState {
}
