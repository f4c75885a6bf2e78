package app.playback;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionDelta {
    public int operationAcks;
    public boolean positionDiscontinuity;
    public int discontinuityReason;
    public Object playbackInfo;
}
