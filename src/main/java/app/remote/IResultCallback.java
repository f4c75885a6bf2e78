package app.remote;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** The result receiver's binder interface (androidx.core's IResultReceiver, whose token it uses). */
public interface IResultCallback extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

    void deliverResult(int resultCode, Bundle resultData) throws RemoteException;
}
