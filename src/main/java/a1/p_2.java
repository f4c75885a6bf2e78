package a1;

import com.google.common.util.concurrent.AbstractFuture;

/** Guava's settable future under the name the decompiled classes use: l is set, m is setException. */
public class p_2<V> extends AbstractFuture<V> {
    public boolean l(V value) { return set(value); }

    public boolean m(Throwable exception) { return setException(exception); }
}
