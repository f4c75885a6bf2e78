package app.session;

import app.compat.SessionCompat;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class LegacySessionStub {
    public SessionCompat sessionCompat;
    public LegacyControllers controllers;
}
