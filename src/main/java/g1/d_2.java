package g1;

import kotlin.coroutines.Continuation;

/** Kotlin's Continuation under the name the decompiled classes use. */
public interface d_2 extends Continuation<Object> {
}
