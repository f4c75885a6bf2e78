package app.util;

import android.telephony.TelephonyCallback;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class TelephonyListener extends TelephonyCallback {
    public final NetworkTypeObserver observer;

    public TelephonyListener(NetworkTypeObserver observer) {
        this.observer = observer;
    }
}
