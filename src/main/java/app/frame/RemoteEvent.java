package app.frame;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class RemoteEvent {
}
