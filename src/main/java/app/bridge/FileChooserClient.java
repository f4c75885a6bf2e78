/*
 * Answers a WebView file-picker request by storing its callback in the activity's filePathCallback
 * slot and starting a document-open activity for any openable type. Only one callback is kept, so
 * any earlier one is completed with null before it is replaced.
 */
package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torbetro.wave.MainActivity;

public final class FileChooserClient extends WebChromeClient {

    public final MainActivity activity;

    public FileChooserClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        o1.h_2.e(webView, "view");
        o1.h_2.e(filePathCallback, "callback");
        o1.h_2.e(fileChooserParams, "params");
        MainActivity mainActivity = this.activity;
        ValueCallback valueCallback = mainActivity.filePathCallback;
        // A chooser still pending is answered with null first; replacing it silently would leave
        // that page waiting for a result forever.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = filePathCallback;
        Intent type = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
        o1.h_2.d(type, "setType(...)");
        try {
            mainActivity.startActivityForResult(type, 29);
            return true;
        } catch (ActivityNotFoundException unused) {
            // When no app can open documents, the callback gets null and the slot is cleared;
            // returning true still tells WebView the request was handled.
            ValueCallback valueCallback2 = mainActivity.filePathCallback;
            if (valueCallback2 != null) {
                valueCallback2.onReceiveValue(null);
            }
            mainActivity.filePathCallback = null;
            return true;
        }
    }
}
