package app.util;

import androidx.media3.common.util.Log;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
