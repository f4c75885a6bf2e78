package app.session;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class IntValueEvent {
    public final int value;
    public final int kind;

    public IntValueEvent(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
