package session;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class ControllerHandle {
    public ControllerImpl impl;

    public abstract void checkThread();
}
