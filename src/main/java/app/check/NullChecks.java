package app.check;

import kotlin.jvm.internal.Intrinsics;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class NullChecks {
    public static void checkNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
