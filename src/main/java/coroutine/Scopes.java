package coroutine;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** kotlinx.coroutines' CoroutineScope.cancel() under the name PlaybackService calls. */
public final class Scopes {
    public static void cancel(CoroutineScope scope) { CoroutineScopeKt.cancel(scope, null); }
}
