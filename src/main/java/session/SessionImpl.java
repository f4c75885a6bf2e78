package session;

import android.net.Uri;
import android.os.Handler;
import app.session.LegacySessionStub;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class SessionImpl {
    public String id;
    public Uri uri;
    public Handler applicationHandler;
    public Object lock;
    public BrowserLegacyStub browserLegacyStub;
    public LegacySessionStub legacyStub;

    public abstract boolean isReleased();
}
