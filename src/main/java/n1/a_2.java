package n1;

import kotlin.jvm.functions.Function0;

/** Kotlin's Function0 under the name the decompiled classes implement: c is invoke. */
public interface a_2 extends Function0 {
    Object c();

    @Override
    default Object invoke() { return c(); }
}
