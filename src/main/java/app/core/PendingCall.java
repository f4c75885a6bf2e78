package app.core;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface PendingCall {
    Object invoke();
}
