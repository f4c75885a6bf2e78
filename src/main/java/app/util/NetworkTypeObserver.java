package app.util;

import java.util.concurrent.Executor;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class NetworkTypeObserver {
    public Executor executor;

    public abstract void updateNetworkType(int networkType);
}
