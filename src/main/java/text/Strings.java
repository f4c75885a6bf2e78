package text;

import kotlin.text.StringsKt;

/** Kotlin's string functions under the names PlaybackService calls. */
public final class Strings {
    public static boolean startsWith(String text, String prefix) { return StringsKt.startsWith(text, prefix, false); }

    public static String removePrefix(String text, CharSequence prefix) { return StringsKt.removePrefix(text, prefix); }

    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }

    public static boolean contains(CharSequence text, CharSequence other) { return StringsKt.contains(text, other, false); }
}
