package e1;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Kotlin's Set.minus under the name the decompiled classes call. */
public final class s_2 {
    public static Set D(Set set, Object element) { return SetsKt.minus(set, element); }
}
