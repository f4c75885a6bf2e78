package app.runner;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class RunnableTask {
    public final int kind;
    public final Object owner;

    public RunnableTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
