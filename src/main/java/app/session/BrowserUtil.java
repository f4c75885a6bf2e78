package app.session;

import android.content.Context;
import android.os.Bundle;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class BrowserUtil {
    public static BrowseParams toParams(Context context, Bundle options) {
        throw new UnsupportedOperationException("declared only: the library does this");
    }
}
