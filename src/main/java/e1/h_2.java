package e1;

import kotlin.collections.CollectionsKt;

/** Kotlin's collectionSizeOrDefault under the name the decompiled classes call. */
public final class h_2 {
    public static int E(Iterable iterable) { return CollectionsKt.collectionSizeOrDefault(iterable, 10); }
}
