/*
 * Extends BrowserService and keeps the SessionImpl it was built with. Both initialize and onBind
 * throw UnsupportedOperationException, so only the constructor and the impl field can be used.
 */
package session;

import android.content.Intent;
import android.os.IBinder;
import compat.BrowserService;
import compat.SessionToken;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class BrowserLegacyStub extends BrowserService {
    public final SessionImpl impl;

    public BrowserLegacyStub(SessionImpl impl) {
        this.impl = impl;
    }

    public void initialize(SessionToken token) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
