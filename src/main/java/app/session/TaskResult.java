package app.session;

import android.os.Bundle;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class TaskResult {
    public final int resultCode;
    public Bundle extras;

    public TaskResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
