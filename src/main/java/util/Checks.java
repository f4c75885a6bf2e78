package util;

import androidx.media3.common.util.Assertions;

/** media3's Assertions under the name PlaybackService calls; the message comes first here. */
public final class Checks {
    public static void checkState(boolean expression) { Assertions.checkState(expression); }

    public static void checkState(String message, boolean expression) { Assertions.checkState(expression, message); }

    public static <T> T checkNotNull(T reference) { return Assertions.checkNotNull(reference); }

    public static <T> T checkNotNull(T reference, String message) { return Assertions.checkNotNull(reference, message); }
}
