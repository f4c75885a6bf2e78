/*
 * WebViewClient that answers the page's requests from the OfflineStore or from bundled assets. GET
 * requests over https to the local asset host under /wave/api/ are matched by pattern: audio
 * previews and podcasts are streamed from the store, artwork is served from a file cache in
 * files/artwork or downloaded and cached, and covers and pictures are fetched without caching.
 * Anything not answered this way goes to the asset loader, and a null answer from the loader
 * becomes an empty 403 response. Navigation away from the current page is always cancelled.
 */
package app.bridge;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import com.torbetro.wave.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class RequestInterceptor extends WebViewClient {

    public final MainActivity activity;

    /**
     * Asset loader tried last for every request the store does not answer.
     */
    public final WebViewAssetLoader pathHandlers;

    public RequestInterceptor(MainActivity activity, WebViewAssetLoader pathHandlers) {
        this.activity = activity;
        this.pathHandlers = pathHandlers;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        o1.h_2.e(view, "view");
        o1.h_2.e(request, "request");
        // A URL without a path is treated as empty, which fails every prefix check and sends the
        // request to the asset loader.
        String path = request.getUrl().getPath();
        if (path == null) {
            path = "";
        }
        // Only GET over https to the local asset host with a /wave/api/ path reaches the store;
        // e.g. a POST to the same URL goes straight to the asset loader.
        if (o1.h_2.a(request.getMethod(), "GET") && o1.h_2.a(request.getUrl().getScheme(), "https") && o1.h_2.a(request.getUrl().getHost(), "appassets.androidplatform.net") && StringsKt.startsWith(path, "/wave/api/", false)) {
            // Accepts preview audio or video with an 11-char id of letters, digits, '_' or '-', or
            // podcast audio with a 24-char lowercase hex id; matches() requires the whole path to
            // fit.
            Pattern compile = Pattern.compile("/wave/api/(preview/(audio|video)/[A-Za-z0-9_-]{11}|podcasts/audio/[a-f0-9]{24})");
            o1.h_2.d(compile, "compile(...)");
            if (compile.matcher(path).matches()) {
                Object result;
                MainActivity mainActivity = this.activity;
                try {
                    OfflineStore offlineStore = mainActivity.store;
                    if (offlineStore == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    // Strips "/wave" so the store sees an /api/... path, and forwards the Range
                    // header, which may be null, so partial requests can be answered.
                    result = offlineStore.openStream(StringsKt.removePrefix(path, "/wave"), (String) request.getRequestHeaders().get("Range"));
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                // Exceptions from the store are swallowed; a failure or null result lets the
                // request go on to the later checks and end at the asset loader.
                if (result instanceof kotlin.Result.Failure) {
                    result = null;
                }
                WebResourceResponse response = (WebResourceResponse) result;
                if (response != null) {
                    return response;
                }
            }
            String prefix = "/wave/api/artwork/";
            if (StringsKt.startsWith(path, prefix, false)) {
                OfflineStore offlineStore2 = this.activity.store;
                if (offlineStore2 == null) {
                    o1.h_2.h("store");
                    throw null;
                }
                // Takes the text after the last '/', e.g. /wave/api/artwork/abc gives abc.
                String artworkId = StringsKt.substringAfterLast(path, '/', path);
                // Ids that fail the TRACK_ID pattern get neither a cache lookup nor a
                // download.
                if (JsonArrayUtilsKt.TRACK_ID.matches(artworkId)) {
                    // The generation is read before the download so a change during it can be
                    // detected below.
                    String generation = offlineStore2.prefs.getString("generation", null);
                    File artworkDir = new File(offlineStore2.context.getFilesDir(), "artwork");
                    artworkDir.mkdirs();
                    File cachedFile = new File(artworkDir, artworkId.concat(".jpg"));
                    Object artwork;
                    // A cached file is served as is; a read error yields no image rather than a
                    // new download.
                    if (cachedFile.isFile()) {
                        try {
                            artwork = FilesKt.readBytes(cachedFile);
                        } catch (Throwable th2) {
                            artwork = ResultKt.createFailure(th2);
                        }
                    } else {
                        // On a cache miss the image is fetched from the path without the /wave
                        // prefix; null bytes mean no image is served.
                        byte[] downloadArtwork = offlineStore2.fetchArtwork("/api/artwork/".concat(artworkId));
                        artwork = downloadArtwork;
                        if (downloadArtwork != null) {
                            try {
                                synchronized (OfflineStore.lock) {
                                    // Skip caching if the account changed while downloading
                                    if (o1.h_2.a(generation, offlineStore2.prefs.getString("generation", null))) {
                                        // Writing to a temp file in the same directory and
                                        // renaming it means readers never see a half-written jpg;
                                        // the temp file is deleted on both the error and the
                                        // success path, which does nothing once the rename has
                                        // moved it.
                                        File tempFile = File.createTempFile("art", ".tmp", artworkDir);
                                        try {
                                            o1.h_2.b(tempFile);
                                            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                                            try {
                                                fileOutputStream.write(downloadArtwork);
                                            } catch (Throwable writeError) {
                                                CloseableKt.closeFinally(fileOutputStream, writeError);
                                                throw writeError;
                                            }
                                            fileOutputStream.close();
                                            tempFile.renameTo(cachedFile);
                                        } catch (Throwable th3) {
                                            tempFile.delete();
                                            throw th3;
                                        }
                                        tempFile.delete();
                                    } else {
                                        // The fetched bytes are dropped, so this request gets no
                                        // image from the store.
                                        artwork = null;
                                    }
                                }
                            } catch (Throwable th4) {
                                // A failure while caching also discards the downloaded bytes, so
                                // no response is built.
                                artwork = ResultKt.createFailure(th4);
                            }
                        }
                    }
                    // A failure becomes null, and null data falls through to the asset loader.
                    byte[] data = (byte[]) (artwork instanceof kotlin.Result.Failure ? null : artwork);
                    if (data != null) {
                        return new WebResourceResponse("image/jpeg", null, new ByteArrayInputStream(data));
                    }
                }
            } else {
                // Cover ids are 36 chars of lowercase hex and '-', picture ids either 24 hex chars
                // or "yt-" plus 11 id chars; these images are fetched on every request and never
                // cached.
                Pattern compile2 = Pattern.compile("/wave/api/(cover/[a-f0-9-]{36}|picture/([a-f0-9]{24}|yt-[A-Za-z0-9_-]{11}))");
                o1.h_2.d(compile2, "compile(...)");
                if (compile2.matcher(path).matches()) {
                    OfflineStore offlineStore3 = this.activity.store;
                    if (offlineStore3 == null) {
                        o1.h_2.h("store");
                        throw null;
                    }
                    byte[] data2 = offlineStore3.fetchArtwork(StringsKt.removePrefix(path, "/wave"));
                    if (data2 != null) {
                        return new WebResourceResponse("image/jpeg", null, new ByteArrayInputStream(data2));
                    }
                }
            }
        }
        // Serve bundled assets through the first matching path handler
        WebResourceResponse response = this.pathHandlers.shouldInterceptRequest(request.getUrl());
        // Unanswered requests get an empty 403 text response instead of null, so WebView does not
        // go on to load them from the network itself.
        if (response == null) {
            response = new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
        return response;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        o1.h_2.e(view, "view");
        o1.h_2.e(request, "request");
        // Returning true cancels every navigation the page attempts, so the WebView stays on its
        // current document.
        return true;
    }
}
