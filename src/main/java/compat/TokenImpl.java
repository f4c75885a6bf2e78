package compat;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class TokenImpl {
    public SessionToken compatToken;
}
