package i1;

import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Kotlin's SuspendLambda under the name the decompiled classes extend: g is invoke, i is create
 * and k is invokeSuspend.
 */
public abstract class g_2 extends SuspendLambda implements g1.d_2 {
    public g_2(int arity, g1.d_2 completion) { super(arity, completion); }

    public abstract Object g(Object scope, Object completion);

    public abstract g1.d_2 i(g1.d_2 completion, Object value);

    public abstract Object k(Object result);

    @Override
    public final Object invokeSuspend(Object result) { return k(result); }
}
