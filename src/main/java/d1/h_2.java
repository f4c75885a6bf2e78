package d1;

import kotlin.Unit;

/** Kotlin's Unit under the name the decompiled classes read. */
public final class h_2 {
    public static final Unit a = Unit.INSTANCE;
}
