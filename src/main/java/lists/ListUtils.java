package lists;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's listOf(element) under the name PlaybackService calls. */
public final class ListUtils {
    public static List listOf(Object element) { return CollectionsKt.listOf(element); }
}
