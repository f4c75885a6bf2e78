package q;

import kotlin.ranges.RangesKt;

/** Kotlin's until under the name the decompiled classes call. */
public final class e_2 {
    public static p1.a_2 C(int from, int to) { return new p1.a_2(RangesKt.until(from, to)); }
}
