package app.session;

import android.os.Bundle;
import app.compat.PendingResult;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class BrowserRequest {
    public Bundle options;
    public PendingResult result;
    public BaseHolder controller;
    public String parentId;
}
