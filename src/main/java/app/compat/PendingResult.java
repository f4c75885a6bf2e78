package app.compat;

import android.os.Bundle;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class PendingResult {
    public abstract void sendResult(Bundle result);

    public abstract void sendError();
}
