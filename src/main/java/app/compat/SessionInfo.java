package app.compat;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class SessionInfo {
    public final int pid;
    public final int uid;
    public final String packageName;

    public SessionInfo(int pid, int uid, String packageName) {
        this.pid = pid;
        this.uid = uid;
        this.packageName = packageName;
    }
}
