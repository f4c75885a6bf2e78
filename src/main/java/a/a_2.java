package a;

import java.io.Closeable;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

/** Kotlin's listOf(element) and closeFinally under the names the decompiled classes call. */
public final class a_2 {
    public static List v(Object element) { return CollectionsKt.listOf(element); }
    public static void j(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
}
