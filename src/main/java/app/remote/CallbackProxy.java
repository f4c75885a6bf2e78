/*
 * Carries a result callback across processes as a Parcelable. A local instance built with a
 * Handler hands results to onResult, on the handler's thread when it has one. Parceling it writes
 * a RemoteCallbackStub binder. The copy read back from a Parcel sends each dispatch through that
 * binder, or through a RemoteProxy when the binder belongs to another process.
 */
package app.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class CallbackProxy implements Parcelable {

    public final boolean isLocal;
    public final Handler handler;
    public IResultCallback remote;

    public CallbackProxy(Handler handler) {
        isLocal = true;
        this.handler = handler;
    }

    /**
     * Does nothing by default; subclasses override it to receive results.
     */
    public void onResult(int resultCode, Bundle resultData) {}

    public final void dispatch(int resultCode, Bundle resultData) {
        // The local side keeps dispatching locally even after parceling has set remote.
        if (isLocal) {
            if (handler != null) {
                handler.post(new ResultRunnable(this, resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        } else if (remote != null) {
            try {
                remote.deliverResult(resultCode, resultData);
            } catch (RemoteException e) {
                // receiver is gone
            }
        }
    }

    public CallbackProxy(Parcel in) {
        isLocal = false;
        handler = null;
        IBinder token = in.readStrongBinder();
        IResultCallback callback = null;
        if (token != null) {
            IInterface existing = token.queryLocalInterface(IResultCallback.DESCRIPTOR);
            // In the same process queryLocalInterface returns the stub itself, so dispatch calls
            // deliverResult directly, without a transaction.
            if (existing != null && existing instanceof IResultCallback) {
                callback = (IResultCallback) existing;
            } else {
                RemoteProxy proxy = new RemoteProxy();
                proxy.remote = token;
                callback = proxy;
            }
        }
        remote = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so that concurrent parceling creates only one stub; later parcels reuse the
        // same binder.
        synchronized (this) {
            if (remote == null) {
                remote = new RemoteCallbackStub(this);
            }
            dest.writeStrongBinder(remote.asBinder());
        }
    }

    public static final Parcelable.Creator<CallbackProxy> CREATOR = new Parcelable.Creator<CallbackProxy>() {
        @Override
        public CallbackProxy createFromParcel(Parcel in) {
            return new CallbackProxy(in);
        }

        @Override
        public CallbackProxy[] newArray(int size) {
            return new CallbackProxy[size];
        }
    };
}
