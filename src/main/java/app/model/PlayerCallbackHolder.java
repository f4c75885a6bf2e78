package app.model;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class PlayerCallbackHolder {
    public Object owner;
}
