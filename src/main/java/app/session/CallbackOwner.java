package app.session;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class CallbackOwner {
    public CallbackPayload payload;
    public boolean connected;

    public abstract void apply(CallbackPayload payload);

    public abstract void schedule(Object task, Object followUp);
}
