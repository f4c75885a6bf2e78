/*
 * Keeps a view's content clear of system bars, display cutouts and the on-screen keyboard by
 * turning their insets into padding.
 */
package app.bridge;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

/** Pads the view by system bar, cutout and keyboard insets. */
public final class WindowInsetsPadder implements View.OnApplyWindowInsetsListener {

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "view");
        Intrinsics.checkNotNullParameter(insets, "insets");
        // The combined mask gives, on each side, the largest inset of the three types, so an open
        // keyboard sets the bottom padding.
        Insets bars = insets.getInsets(
                WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
        Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // Returning CONSUMED stops child views from applying the same insets again.
        return WindowInsets.CONSUMED;
    }
}
