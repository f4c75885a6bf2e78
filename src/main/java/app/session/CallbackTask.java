package app.session;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class CallbackTask {
    public final CallbackOwner owner;
    public final CallbackPayload payload;
    public final int kind;

    public CallbackTask(CallbackOwner owner, CallbackPayload payload, int kind) {
        this.owner = owner;
        this.payload = payload;
        this.kind = kind;
    }
}
