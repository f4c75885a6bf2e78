package app.compat;

import android.os.RemoteException;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface SessionBinder {
    void registerCallbackStub(StubCallback stub) throws RemoteException;
}
