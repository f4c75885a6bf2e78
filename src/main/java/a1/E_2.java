package a1;

/** The settable future that launchAsFuture hands out. */
public final class E_2<V> extends p_2<V> {
}
