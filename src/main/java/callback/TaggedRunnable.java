package callback;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class TaggedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaggedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
