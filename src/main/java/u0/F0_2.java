package u0;

import android.os.Handler;
import android.os.Looper;

/** A Handler under the name CallbackProxy uses. */
public class F0_2 extends Handler {
    public F0_2(Looper looper) {
        super(looper);
    }
}
