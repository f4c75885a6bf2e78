package e1;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Kotlin's map helpers under the names the decompiled classes call. */
public final class r_2 {
    public static int y(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }
    public static Map z(Pair pair) { return MapsKt.mapOf(pair); }
}
