package android.support.v4.media.session;

import java.io.File;
import java.io.IOException;

import kotlin.ResultKt;
import kotlin.io.FilesKt;

/** Kotlin's Result helpers and File.readBytes under the name the decompiled classes call. */
public final class b_2 {
    public static void u(Object result) { ResultKt.throwOnFailure(result); }
    public static Object i(Throwable exception) { return ResultKt.createFailure(exception); }
    public static byte[] t(File file) throws IOException { return FilesKt.readBytes(file); }
}
