/*
 * A BroadcastReceiver that holds an int kind and an owner object, both final and fixed when it is
 * built.
 */
package app.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class ReceiverHolder extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public ReceiverHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
