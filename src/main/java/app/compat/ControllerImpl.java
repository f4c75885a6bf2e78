package app.compat;

import android.media.session.MediaController;
import java.util.HashMap;
import java.util.List;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ControllerImpl {
    public MediaController controller;
    public Object lock;
    public MediaToken token;
    public HashMap callbackMap;
    public List pendingCallbacks;
}
