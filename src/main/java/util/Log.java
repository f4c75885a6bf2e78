package util;

/** media3's Log under the name PlaybackService calls. */
public final class Log {
    public static void error(String tag, String message, Throwable throwable) { androidx.media3.common.util.Log.e(tag, message, throwable); }
}
