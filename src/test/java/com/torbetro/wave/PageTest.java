/*
 * Checks what the activity's WebView client lets the page load after launch. Each test starts the
 * host, launches the activity and feeds hand-built GET requests straight into the client's
 * shouldInterceptRequest, so no real WebView does any loading. Tests that touch the API log in
 * first so the server accepts the fetches. The host is stopped after each test.
 */
package com.torbetro.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import java.io.File;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page and what the WebView may load: assets, previews, artwork, covers; nothing else. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    MainActivity activity;
    /**
     * The client the activity installed on its WebView, read from the Robolectric shadow; every
     * request in these tests goes through it.
     */
    WebViewClient client;

    @Before
    public void start() throws Exception {
        // The host is started before launch so its server is up for the logins and fetches below.
        Host.start();
        activity = Host.launch();
        client = shadowOf(activity.web).getWebViewClient();
    }

    @After
    public void stop() {
        Host.stop();
    }

    WebResourceResponse get(String path, Map<String, String> headers) {
        return client.shouldInterceptRequest(activity.web, request(path, headers));
    }

    /**
     * Builds a GET request for the given path on the fixed asset origin the page itself is loaded
     * from, with the given headers; isForMainFrame is false, so the client sees a subresource
     * fetch.
     */
    static WebResourceRequest request(String path, Map<String, String> headers) {
        Uri url = Uri.parse("https://appassets.androidplatform.net" + path);
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    /**
     * Logs in with a username and password against the running server so API paths under
     * /wave/api/ are fetched for an account.
     */
    void login() throws Exception {
        Host.call(activity, "login", new JSONObject().put("url", Host.server.url()).put("username", "alice").put("password", "correct horse").toString());
    }

    @Test
    public void pageIsLoadedFromAssetsWithItsBridge() throws Exception {
        assertEquals("https://appassets.androidplatform.net/wave/index.html", shadowOf(activity.web).getLastLoadedUrl());
        WebResourceResponse page = get("/wave/index.html", Map.of());
        assertEquals("text/html", page.getMimeType());
        String html = new String(page.getData().readAllBytes());
        assertTrue(html.contains("window.waveReply") && html.contains("window.waveBack") && html.contains("type=\"file\""));
    }

    @Test
    public void previewIsStreamedWithRange() throws Exception {
        login();
        // bytes=0-99 counts both ends, so the 206 reply carries 100 bytes and reports them against
        // the full length after the slash.
        WebResourceResponse part = get("/wave/api/preview/audio/abcdefghijk", Map.of("Range", "bytes=0-99"));
        assertEquals(206, part.getStatusCode());
        assertEquals("bytes 0-99/16044", part.getResponseHeaders().get("Content-Range"));
        assertEquals(100, part.getData().readAllBytes().length);
    }

    @Test
    public void artworkIsCachedOnDiskAndCoversAreFetched() throws Exception {
        login();
        WebResourceResponse art = get("/wave/api/artwork/harbor-1", Map.of());
        assertEquals("image/jpeg", art.getMimeType());
        assertTrue(new File(activity.getFilesDir(), "artwork/harbor-1.jpg").isFile());
        // The request count shows the second artwork fetch is served from the file just written
        // and makes no request, while each of the two cover fetches makes one, for before + 2.
        int before = Host.server.requests.size();
        assertEquals("image/jpeg", get("/wave/api/artwork/harbor-1", Map.of()).getMimeType());
        assertEquals(before, Host.server.requests.size());
        String cover = "/wave/api/cover/0123abcd-0123-abcd-0123-0123456789ab";
        assertEquals("image/jpeg", get(cover, Map.of()).getMimeType());
        assertEquals("image/jpeg", get(cover, Map.of()).getMimeType());
        assertEquals(before + 2, Host.server.requests.size());
        // Artwork fetched while the account changed is neither cached nor served.
        Host.server.permits.drainPermits();
        // The fetch runs on its own thread so this thread can wait for the server to record the
        // request and then switch accounts.
        java.util.concurrent.FutureTask<WebResourceResponse> fetch = new java.util.concurrent.FutureTask<>(() -> get("/wave/api/artwork/harbor-2", Map.of()));
        new Thread(fetch).start();
        Host.idleUntil(() -> Host.server.requests.contains("GET /api/artwork/harbor-2"));
        // commit() writes synchronously, so the new generation is stored before the permits are
        // released.
        activity.store.prefs.edit().putString("generation", "another account").commit();
        Host.server.permits.release(Integer.MAX_VALUE);
        assertNull(fetch.get().getData());
        assertFalse(new File(activity.getFilesDir(), "artwork/harbor-2.jpg").exists());
    }

    @Test
    public void everythingElseIsBlockedAndNavigationStays() {
        // Paths outside /wave/ are refused with 403, including a bare /api/ path.
        assertEquals(403, get("/other/page.html", Map.of()).getStatusCode());
        assertEquals(403, get("/api/audio/harbor-1", Map.of()).getStatusCode());
        // Under /wave/ only assets are found.
        assertNull(get("/wave/api/audio/harbor-1", Map.of()).getData());
        // An artwork id of '..' gets no data, and audio gets none either because it is not among
        // the kinds served here.
        assertNull(get("/wave/api/artwork/..", Map.of()).getData());
        // A true return tells the WebView not to load the link, so the page stays where it is.
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("/elsewhere", Map.of())));
    }
}
