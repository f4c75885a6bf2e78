package app.compat;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class MediaToken {
    public Object inner;

    public abstract SessionBinder getExtraBinder();
}
