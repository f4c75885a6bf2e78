package app.media;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class Period {
    public long positionInWindowUs;
}
