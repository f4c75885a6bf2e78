package app.player;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ListenerList {
    public abstract void add(Object listener);

    public abstract void sendEvent(int eventFlag, Object event);
}
