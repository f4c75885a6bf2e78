package app.util;

import androidx.media3.common.util.Util;
import app.future.ResultFuture;
import app.session.PageTask;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class Platform {
    public static final int SDK_INT = Util.SDK_INT;

    public static ResultFuture transform(Object future, PageTask function) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
