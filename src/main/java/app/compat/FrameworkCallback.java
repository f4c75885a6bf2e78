package app.compat;

import android.media.session.MediaController;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class FrameworkCallback extends MediaController.Callback {
}
