package app.session.dispatch;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class MediaPeriodId {
    public Object periodUid;

    public abstract boolean isAd();
}
