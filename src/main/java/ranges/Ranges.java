package ranges;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/** Kotlin's until under the name PlaybackService calls. */
public final class Ranges {
    public static IntRange until(int from, int to) { return RangesKt.until(from, to); }
}
