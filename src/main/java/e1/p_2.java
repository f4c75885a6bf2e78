package e1;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Kotlin's empty set under the name the decompiled classes read. */
public final class p_2 {
    public static final Set g = SetsKt.emptySet();
}
