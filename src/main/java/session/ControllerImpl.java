package session;

import com.google.common.collect.ImmutableList;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class ControllerImpl {
    public abstract boolean isConnected();

    public abstract ImmutableList getCommandButtons();
}
