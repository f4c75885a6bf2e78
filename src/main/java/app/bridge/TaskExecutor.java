/*
 * Executor that hands each task to its host according to kind. Kind 0 runs it on the
 * MainActivity's UI thread, kinds 1 and 2 pass it with a field of the host to Util.postOrRun, and
 * any other kind posts it to the host as a Handler.
 */
package app.bridge;

import android.os.Handler;

import androidx.media3.common.util.Util;

import com.torbetro.wave.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import u0.y0_2;

/** Executor that forwards tasks to its host, chosen by kind. */
public final class TaskExecutor implements Executor {

    public final int kind;
    public final Object host;
    // Named by SessionTaskRunnable's merged library code (type 5); nothing here sets them.
    public Object lock;
    public ArrayList listeners;

    public TaskExecutor(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void execute(Runnable runnable) {
        Object host = this.host;
        switch (kind) {
            case 0:
                ((MainActivity) host).runOnUiThread(runnable);
                return;
            case 1:
                u0.C_2 internalExecutor = (u0.C_2) host;
                // postOrRun runs the task at once when already on that handler's thread and posts
                // it otherwise.
                Util.postOrRun(internalExecutor.n, runnable);
                return;
            case 2:
                Util.postOrRun(((y0_2) host).j_3, runnable);
                return;
            default:
                ((Handler) host).post(runnable);
                return;
        }
    }
}
