package collections;

import kotlin.collections.CollectionsKt;

/** Kotlin's collectionSizeOrDefault(10) under the name PlaybackService calls. */
public final class Iterables {
    public static int sizeOrDefault(Iterable iterable) { return CollectionsKt.collectionSizeOrDefault(iterable, 10); }
}
