/*
 * Forwards each static call unchanged to one Kotlin Intrinsics check, giving callers the Kotlin
 * runtime's equality and null checks.
 */
package o1;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under the name the decompiled classes call. */
public final class h_2 {
    /**
     * True when both are null, or when first is not null and first.equals(second) holds.
     */
    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }
    public static void b(Object value) { Intrinsics.checkNotNull(value); }
    public static void d(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void e(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }
    /**
     * Always throws, naming the property that was read before it was set.
     */
    public static void h(String name) { Intrinsics.throwUninitializedPropertyAccessException(name); }
}
