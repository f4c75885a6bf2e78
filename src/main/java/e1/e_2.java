package e1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's listOf(vararg) under the name the decompiled classes call. */
public final class e_2 {
    public static List B(Object[] elements) { return CollectionsKt.listOf(elements); }
}
