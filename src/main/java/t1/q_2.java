package t1;

import kotlinx.coroutines.CoroutineScope;

/** kotlinx.coroutines' CoroutineScope under the name the decompiled classes use. */
public interface q_2 extends CoroutineScope {
}
