package app.util;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface ValueConsumer {
    void accept(Object value);
}
