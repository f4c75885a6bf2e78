package app.compat;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionCompat {
    public Object impl;
    public SessionCompatImpl sessionCompatImpl;
    public Object activeListeners;
}
