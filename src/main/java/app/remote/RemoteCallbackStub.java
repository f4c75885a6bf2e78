/*
 * Binder end of a CallbackProxy. Calls that arrive as transactions, or directly in the same
 * process, are handed to the proxy's onResult, posted to its Handler when it has one.
 */
package app.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteCallbackStub extends Binder implements IResultCallback {

    private static final int NOTIFY_TRANSACTION = FIRST_CALL_TRANSACTION;

    public final CallbackProxy proxy;

    public RemoteCallbackStub(CallbackProxy proxy) {
        this.proxy = proxy;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public void deliverResult(int resultCode, Bundle resultData) {
        CallbackProxy current = proxy;
        if (current.handler != null) {
            current.handler.post(new ResultRunnable(current, resultCode, resultData));
        } else {
            current.onResult(resultCode, resultData);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only call codes carry the descriptor header. INTERFACE_TRANSACTION lies outside that
        // range and is answered without the check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        } else if (code == NOTIFY_TRANSACTION) {
            int resultCode = data.readInt();
            // The reads follow the sender's order: the result code, then a flag int where a
            // non-zero value means a Bundle follows.
            Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            deliverResult(resultCode, resultData);
            return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
