package e1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's empty list under the name the decompiled classes read. */
public final class n_2 {
    public static final List g = CollectionsKt.emptyList();
}
