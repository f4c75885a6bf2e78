package app.compat;

import app.session.MediaCallback;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class StubCallback {
    public final MediaCallback callback;

    public StubCallback(MediaCallback callback) {
        this.callback = callback;
    }
}
