package app.session;

import androidx.media3.session.MediaController;
import java.util.concurrent.Future;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class FutureUtil {
    public static void release(Future future) {
        MediaController.releaseFuture(future);
    }
}
