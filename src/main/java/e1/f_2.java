package e1;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/** Kotlin's collection functions under the names the decompiled classes call. */
public final class f_2 {
    public static List N(Iterable iterable) { return CollectionsKt.toList(iterable); }
    public static List J(Iterable iterable) { return CollectionsKt.sorted(iterable); }
    public static Set O(Iterable iterable) { return CollectionsKt.toSet(iterable); }
    public static List I(Collection collection, Iterable elements) { return CollectionsKt.plus(collection, elements); }
    public static List K(Iterable iterable, Comparator comparator) { return CollectionsKt.sortedWith(iterable, comparator); }
}
