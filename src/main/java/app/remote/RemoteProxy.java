package app.remote;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

/** Client side of a result receiver in another process; androidx.core's proxy writes the call. */
public final class RemoteProxy implements IResultCallback {
    public IBinder remote;

    @Override
    public void deliverResult(int resultCode, Bundle resultData) throws RemoteException {
        IResultReceiver.Stub.asInterface(remote).send(resultCode, resultData);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
