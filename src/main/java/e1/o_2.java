package e1;

import java.util.Map;

import kotlin.collections.MapsKt;

/** Kotlin's empty map under the name the decompiled classes read. */
public final class o_2 {
    public static final Map g = MapsKt.emptyMap();
}
