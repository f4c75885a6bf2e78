package app.launch;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class WorkLauncher {
    public Object scheduler;
}
