package app.render;

import app.frame.RemoteEvent;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface RemoteBridge {
    void onEvent(RemoteEvent event);
}
