/*
 * Entry point the page calls through the WebView JavaScript interface; each call is handed to a
 * coroutine on the activity's scope.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import com.torbetro.wave.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Exposes the page bridge to JavaScript. */
public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void call(String id, String action, String payload) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(payload, "payload");
        // Oversized input is dropped without any reply: an id over 100 chars, or a payload over
        // 8,388,608 chars (8 × 1024 × 1024).
        if (id.length() > 100 || payload.length() > 8_388_608) return;
        MainActivity activity = this.activity;
        // launch returns at once, so the calling thread is not held while ReplyHandler runs.
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> new ReplyHandler(activity, action, payload, id).invoke(completion));
    }
}
