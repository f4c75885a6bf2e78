package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's emptyList() under the name PlaybackService reads. */
public final class EmptyLists {
    public static final List INSTANCE = CollectionsKt.emptyList();
}
