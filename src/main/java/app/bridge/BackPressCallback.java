/*
 * Decides what a back press does once the page has answered. "true" means the page handled it; any
 * other answer needs a second press within 2000 ms before the activity closes.
 */
package app.bridge;

import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.torbetro.wave.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Receives the page choice after Wave asks for a back press. */
public final class BackPressCallback implements ValueCallback {

    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object result) {
        String value = (String) result;
        activity.backPressed = false;
        if (Intrinsics.areEqual(value, "true")) {
            activity.lastEventTime = 0L;
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long lastPress = activity.lastEventTime;
        // Example: a press at 10000 ms shows the hint. Another at 11500 ms (1500 ms later)
        // finishes, while one at 12500 ms (2500 ms later) restarts the wait.
        if (lastPress == 0 || now - lastPress > 2000) {
            activity.lastEventTime = now;
            Toast.makeText(activity, "Press back again to close Wave", 0).show();
        } else {
            activity.finish();
        }
    }
}
