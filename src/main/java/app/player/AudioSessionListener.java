package app.player;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class AudioSessionListener {
    public SessionRecord player;
}
