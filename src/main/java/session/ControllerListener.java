package session;

import android.os.RemoteException;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public interface ControllerListener {
    void onDisconnected() throws RemoteException;
}
