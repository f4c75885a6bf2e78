package callback;

import com.torbetro.wave.PlaybackService;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class ServiceCallbacks {
    public int state;
    public PlaybackService service;
}
