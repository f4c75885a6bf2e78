package app.session;

import android.os.IInterface;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface RemoteBinder extends IInterface {
}
