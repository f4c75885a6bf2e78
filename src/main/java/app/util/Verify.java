package app.util;

import androidx.media3.common.util.Assertions;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class Verify {
    public static void checkNotNull(Object value, String message) {
        Assertions.checkNotNull(value, message);
    }

    public static void checkState(boolean expression) {
        Assertions.checkState(expression);
    }
}
