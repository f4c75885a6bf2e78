package collections;

import java.util.List;

import kotlin.collections.ArraysKt;

/** Kotlin's Array.asList under the name PlaybackService calls. */
public final class ArrayLists {
    public static List fromArray(Object[] array) { return ArraysKt.asList(array); }
}
