package s1;

import kotlin.text.StringsKt;

/** Kotlin's string functions under the names the decompiled classes call. */
public final class l_2 {
    public static boolean G(CharSequence text) { return StringsKt.isBlank(text); }
    public static CharSequence R(CharSequence text) { return StringsKt.trim(text); }
    public static boolean N(String text, String prefix) { return StringsKt.startsWith(text, prefix, false); }
    public static String K(String text, CharSequence prefix) { return StringsKt.removePrefix(text, prefix); }
    public static String Q(String text, char delimiter, String missing) { return StringsKt.substringAfterLast(text, delimiter, missing); }
    public static String O(String text, char delimiter) { return StringsKt.substringAfter(text, delimiter, text); }
    public static int H(CharSequence text, char c) { return StringsKt.indexOf(text, c, 0, false); }
}
