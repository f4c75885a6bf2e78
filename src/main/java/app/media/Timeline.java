package app.media;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class Timeline {
    public abstract boolean isEmpty();

    public abstract Period getPeriodByUid(Object uid, Period period);
}
