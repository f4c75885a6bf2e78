package collections;

import java.util.Comparator;
import java.util.List;

/** Kotlin's collection functions under the names PlaybackService calls. */
public final class CollectionsKt {
    // joinToString with only the separator given: no prefix, postfix or limit.
    public static String joinToString(Iterable iterable, CharSequence separator, Object transform, int defaults) {
        return kotlin.collections.CollectionsKt.joinToString(iterable, separator, "", "", -1, "...", null);
    }

    public static List sortedWith(Iterable iterable, Comparator comparator) { return kotlin.collections.CollectionsKt.sortedWith(iterable, comparator); }

    public static List toList(Iterable iterable) { return kotlin.collections.CollectionsKt.toList(iterable); }
}
