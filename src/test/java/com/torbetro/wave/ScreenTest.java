/*
 * Drives the activity's commands the way the page does, through Host.call with an action name and
 * a JSON payload. Tests then check the reply, stored preferences, scheduled work, the player and
 * the server's request log. A reply carries either data or error: data() fails the test on an
 * error and error() reads the message. Each test starts the host and launches a fresh activity,
 * and most log in first so the server answers.
 */
package com.torbetro.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen's jobs, each through the bridge the page calls. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    MainActivity activity;

    @Before
    public void start() {
        Host.start();
        activity = Host.launch();
    }

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Sends one command and returns the whole JSON reply, whether it holds data or an error.
     */
    JSONObject call(String action, String payload) throws Exception {
        return Host.call(activity, action, payload);
    }

    /**
     * Fails with the full reply as its message when the command reported an error; otherwise
     * returns the data field, which may be an object, an array, a boolean or JSONObject.NULL.
     */
    Object data(String action, String payload) throws Exception {
        JSONObject reply = call(action, payload);
        assertFalse(reply.toString(), reply.has("error"));
        return reply.get("data");
    }

    /**
     * getString throws when the reply has no error field, so a command that unexpectedly succeeds
     * fails the test here.
     */
    String error(String action, String payload) throws Exception {
        return call(action, payload).getString("error");
    }

    JSONObject login() throws Exception {
        return (JSONObject) data("login", new JSONObject().put("url", Host.server.url()).put("username", "alice").put("password", "correct horse").toString());
    }

    /**
     * Where a downloaded track is expected: audio/<id>.audio under the app's files dir.
     */
    File audio(String id) {
        return new File(activity.getFilesDir(), "audio/" + id + ".audio");
    }

    @Test
    public void loginConnectsStoresEncryptedCredentialsAndSchedulesWork() throws Exception {
        // Before login the connection type reads as offline; after it, as HTTPS.
        assertEquals("Android \u00b7 Offline", ((JSONObject) data("connection", "{}")).getString("type"));
        JSONObject library = login();
        assertEquals("alice", library.getString("account"));
        assertEquals(6, library.getJSONArray("tracks").length());
        // The stored secret must not hold the token as plain text.
        String secret = activity.store.prefs.getString("secret", "");
        String token = activity.store.getCredentials().key;
        assertFalse(token.isEmpty());
        assertFalse(secret.contains(token));
        JSONObject connection = (JSONObject) data("connection", "{}");
        assertEquals(Host.server.url(), connection.getString("url"));
        assertEquals("Android \u00b7 HTTPS", connection.getString("type"));
        // Login leaves exactly one entry under the unique work name wave-sync.
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("wave-sync").get().size());
        // An API key signs in as the owner.
        JSONObject owner = (JSONObject) data("login", new JSONObject().put("url", Host.server.url()).put("key", " wave-key-0123456789abcdef ").toString());
        assertEquals("owner", owner.getString("account"));
    }

    @Test
    public void loginRefusesBadAddressShortKeyAndWrongPassword() throws Exception {
        // Each address breaks one rule: plain http, a user in the authority, a path, a query, or
        // no URL at all. All get the same message, and the url is the assertion message so a
        // failure names the case.
        for (String url : new String[] {"http://localhost", "https://user@localhost", "https://localhost/wave", "https://localhost/?a=1", "not a url"}) {
            assertEquals(url, "Enter the HTTPS address of your Wave server", error("login", new JSONObject().put("url", url).put("key", "wave-key-0123456789abcdef").toString()));
        }
        // A key this short is refused with the username-and-password message, not a key-specific
        // one.
        assertEquals("Enter a Wave username and password", error("login", new JSONObject().put("url", Host.server.url()).put("key", "short").toString()));
        assertEquals("Wrong username or password", error("login", new JSONObject().put("url", Host.server.url()).put("username", "alice").put("password", "wrong").toString()));
        // None of the failed attempts left credentials behind.
        assertNull(activity.store.getCredentials());
    }

    @Test
    public void switchingAccountClearsOfflineDataButReconnectingKeepsIt() throws Exception {
        login();
        // A wanted track stands for offline data. Logging in again as the same account keeps it.
        activity.store.prefs.edit().putStringSet("wanted", java.util.Set.of("harbor-1")).commit();
        login();
        assertEquals(java.util.Set.of("harbor-1"), activity.store.prefs.getStringSet("wanted", null));
        // A second user on the same server counts as switching account, so the wanted set is
        // cleared.
        data("login", new JSONObject().put("url", Host.server.url()).put("username", "bob").put("password", "Battery-Staple-7").toString());
        assertNull(activity.store.prefs.getStringSet("wanted", null));
    }

    @Test
    public void requestSendsQueuedLikesFirstAndOfflineModeRefuses() throws Exception {
        login();
        // A queued like is stored as a like:<id> boolean until it is sent.
        activity.store.prefs.edit().putBoolean("like:harbor-3", true).commit();
        int before = Host.server.requests.size();
        JSONObject library = (JSONObject) data("request", "{\"path\":\"/api/library\"}");
        List<String> sent = Host.server.requests.subList(before, Host.server.requests.size());
        // The queued like goes out before the requested GET, and these two are the only requests
        // made.
        assertEquals(List.of("POST /api/like", "GET /api/library"), sent);
        assertEquals(1, Host.server.track("harbor-3").getInt("liked"));
        assertEquals(6, library.getJSONArray("tracks").length());
        assertFalse(activity.store.prefs.contains("like:harbor-3"));
        // A direct like request sends its body and replies with an object; liked false clears the
        // server's mark again.
        assertEquals(JSONObject.class, data("request", "{\"path\":\"/api/like\",\"body\":{\"id\":\"harbor-3\",\"liked\":false}}").getClass());
        assertEquals(0, Host.server.track("harbor-3").getInt("liked"));
        assertEquals("Not found", error("request", "{\"path\":\"/api/nothing\"}"));
        // Once offline mode is on, requests are refused with a message instead of a server reply.
        data("offline-mode", "{\"enabled\":true}");
        assertFalse(activity.store.isOnline());
        assertEquals("Offline mode is on", error("request", "{\"path\":\"/api/library\"}"));
    }

    @Test
    public void logoutClearsLocalDataEvenWhenTheServerIsDown() throws Exception {
        login();
        String token = activity.store.getCredentials().key;
        // Logout clears the credentials, leaves the wave-sync work finished and tells the server.
        data("logout", "{}");
        assertNull(activity.store.getCredentials());
        assertTrue(WorkManager.getInstance(activity).getWorkInfosForUniqueWork("wave-sync").get().get(0).getState().isFinished());
        assertTrue(Host.server.requests.contains("POST /api/logout"));
        assertNotNull(token);
        login();
        // With the server stopped, logout still clears the local credentials and empties the
        // connection url.
        Host.server.stop();
        try {
            data("logout", "{}");
            assertNull(activity.store.getCredentials());
            assertEquals("", ((JSONObject) data("connection", "{}")).getString("url"));
        } finally {
            // A fresh server replaces the stopped one so teardown and later tests still have one.
            Host.server = stubs.WaveServer.start();
        }
    }

    @Test
    public void downloadPinRemoveAndForget() throws Exception {
        login();
        data("download", "{\"id\":\"harbor-1\"}");
        Host.network(true);
        Host.idleUntil(() -> audio("harbor-1").isFile());
        assertEquals(8044, audio("harbor-1").length());
        // Pinning a playlist downloads its tracks. The test waits for night_bus and dust-1, and
        // the offline status then lists three ids with harbor-1.
        data("pin", "{\"key\":\"pl-morning\",\"enabled\":true}");
        Host.network(true);
        Host.idleUntil(() -> audio("night_bus").isFile() && audio("dust-1").isFile());
        JSONObject status = (JSONObject) data("offline", "{}");
        assertEquals("[\"pl-morning\"]", status.getJSONArray("pins").toString());
        assertEquals(3, status.getJSONArray("ids").length());
        // running and error both false show the download work has ended without a failure.
        assertFalse(status.getBoolean("running"));
        assertFalse(status.getBoolean("error"));
        // A pin holds its tracks; unpinned, the track can go.
        assertEquals("Unpin the playlist first", error("remove", "{\"id\":\"dust-1\"}"));
        assertTrue(audio("dust-1").isFile());
        data("pin", "{\"key\":\"pl-morning\",\"enabled\":false}");
        // Once unpinned, remove succeeds with true and deletes the file.
        assertEquals(Boolean.TRUE, data("remove", "{\"id\":\"dust-1\"}"));
        assertFalse(audio("dust-1").exists());
        // forget-track deletes the file and drops the id from the play queue, leaving only
        // harbor-2.
        data("play", "{\"ids\":[\"harbor-1\",\"harbor-2\"]}");
        data("forget-track", "{\"id\":\"harbor-1\"}");
        assertFalse(audio("harbor-1").exists());
        assertEquals("[\"harbor-2\"]", ((JSONObject) data("player", "{}")).getJSONArray("ids").toString());
    }

    @Test
    public void playQueueAndTransport() throws Exception {
        login();
        // Robolectric's audio plays a file as fast as it loads: repeating one track keeps the index.
        data("play", "{\"ids\":[\"harbor-1\",\"harbor-2\",\"dust-1\"],\"index\":7,\"position\":0.5,\"shuffle\":false,\"repeat\":2}");
        JSONObject state = (JSONObject) data("player", "{}");
        assertEquals("[\"harbor-1\",\"harbor-2\",\"dust-1\"]", state.getJSONArray("ids").toString());
        assertEquals(2, state.getInt("index"));
        assertEquals(2, state.getInt("repeat"));
        // One bad id refuses the whole list and leaves the queue.
        assertEquals("No songs to play", error("play", "{\"ids\":[\"harbor-1\",\"../x\"]}"));
        assertEquals(3, ((JSONObject) data("player", "{}")).getJSONArray("ids").length());
        // enqueue adds night_bus as a fourth item. previous and next then move from index 2 to 1
        // and back to 2.
        data("enqueue", "{\"id\":\"night_bus\"}");
        Host.idleUntil(() -> activity.getPlayer().getMediaItemCount() == 4);
        data("previous", "{}");
        Host.idleUntil(() -> activity.getPlayer().getCurrentMediaItemIndex() == 1);
        data("next", "{}");
        Host.idleUntil(() -> activity.getPlayer().getCurrentMediaItemIndex() == 2 && activity.getPlayer().isCurrentMediaItemSeekable());
        data("pause", "{}");
        Host.idleUntil(() -> !activity.getPlayer().getPlayWhenReady());
        data("seek", "{\"position\":0.25}");
        Host.idleUntil(() -> activity.getPlayer().getCurrentPosition() == 250);
        data("toggle", "{}");
        Host.idleUntil(() -> activity.getPlayer().getPlayWhenReady());
        data("shuffle", "{\"enabled\":true}");
        Host.idleUntil(() -> activity.getPlayer().getShuffleModeEnabled());
        // Only items after the current one move or go.
        data("queue-edit", "{\"index\":3,\"destination\":2,\"mode\":\"move\"}");
        data("queue-edit", "{\"index\":1,\"destination\":3,\"mode\":\"remove\"}");
        state = (JSONObject) data("queue-edit", "{\"index\":3,\"destination\":0,\"mode\":\"remove\"}");
        assertEquals("[\"harbor-1\",\"harbor-2\",\"dust-1\"]", state.getJSONArray("ids").toString());
        // Repeat mode 1 is set directly; shuffle stays on from the earlier command.
        data("repeat", "{\"mode\":1}");
        state = (JSONObject) data("player", "{}");
        assertEquals(1, state.getInt("repeat"));
        assertTrue(state.getBoolean("shuffle"));
    }

    @Test
    public void streamPlaysOnlyPreviewAndPodcastPaths() throws Exception {
        login();
        // A full audio path is refused even when logged in; only preview and podcast paths may be
        // streamed.
        assertTrue(call("stream", "{\"path\":\"/api/audio/harbor-1\"}").has("error"));
        data("stream", "{\"path\":\"/api/preview/audio/abcdefghijk\",\"title\":\"Preview\"}");
        Host.idleUntil(() -> activity.getPlayer().getMediaItemCount() == 1);
        // The streamed item's media id is the requested path itself.
        assertEquals("/api/preview/audio/abcdefghijk", activity.getPlayer().getMediaItemAt(0).mediaId);
    }

    @Test
    public void offlineModeAndSleepTimer() throws Exception {
        login();
        data("play", "{\"ids\":[\"harbor-2\"]}");
        data("offline-mode", "{\"enabled\":true}");
        // Turning offline mode on pauses playback.
        Host.idleUntil(() -> !activity.getPlayer().getPlayWhenReady());
        assertFalse(activity.store.isOnline());
        data("offline-mode", "{\"enabled\":false}");
        assertTrue(activity.store.isOnline());
        // 500 minutes is capped: the stored deadline is about 120 minutes ahead, within 5 s.
        data("sleep", "{\"minutes\":500}");
        long until = activity.store.prefs.getLong("sleepUntil", 0);
        assertTrue(Math.abs(until - System.currentTimeMillis() - 120 * 60_000L) < 5000);
        // Zero minutes clears the timer and stores 0.
        data("sleep", "{\"minutes\":0}");
        assertEquals(0, activity.store.prefs.getLong("sleepUntil", -1));
    }

    @Test
    public void updateOfferedOnlyWhenNewerAndLinkChecked() throws Exception {
        // Install needs an offer from an earlier check.
        assertEquals("Check for an update first", error("install-update", "{}"));
        assertEquals("1.2.0", ((JSONObject) data("check-update", "{}")).getString("version"));
        data("install-update", "{}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The offered link must sit under the server's wave-phone archive path.
        assertTrue(view.getData().toString().startsWith("https://downloads.example/downloads/archive/wave-phone/12/"));
        File releases = File.createTempFile("releases", ".json");
        try {
            // The update source reads its releases from this temp file while other cases are
            // tried; finally puts back the default path.
            Host.updates.releases = releases.toPath();
            Files.writeString(releases.toPath(), "[{\"platform\":\"wave-phone\",\"version\":\"1.0.0\",\"url\":\"/downloads/archive/wave-phone/1/" + "a".repeat(64) + ".apk\"}]");
            // 1.0.0 is not newer, so nothing is offered, and the earlier offer is dropped: install
            // is refused again.
            assertEquals(JSONObject.NULL, data("check-update", "{}"));
            assertEquals("Check for an update first", error("install-update", "{}"));
            Files.writeString(releases.toPath(), "[{\"platform\":\"wave-phone\",\"version\":\"1.0.10\",\"url\":\"https://elsewhere/x.apk\"}]");
            // 1.0.10 with an off-site link is refused. 0.9.9 with the same link just gets no
            // offer, so the version is checked before the link.
            assertEquals("Invalid update download link", error("check-update", "{}"));
            Files.writeString(releases.toPath(), "[{\"platform\":\"wave-phone\",\"version\":\"0.9.9\",\"url\":\"https://elsewhere/x.apk\"}]");
            assertEquals(JSONObject.NULL, data("check-update", "{}"));
        } finally {
            Host.updates.releases = java.nio.file.Path.of("stubs", "data", "releases.json");
            releases.delete();
        }
    }

    @Test
    public void unknownCommandIsRefused() throws Exception {
        assertEquals("Unknown Wave command", error("fly", "{}"));
    }

    @Test
    public void backPressAsksThePageThenNeedsASecondPressWithinTwoSeconds() {
        ValueCallback<String> answer;
        // Each press first asks the page through evaluateJavascript, and the answer string decides
        // what happens.
        activity.onBackPressed();
        answer = shadowOf(activity.web).getLastEvaluatedJavascriptCallback();
        // true means the page handled back itself, so the activity stays open.
        answer.onReceiveValue("true");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // false starts the two-second window and shows the toast.
        shadowOf(activity.web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("Press back again to close Wave", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2.5 s later the window has passed, so the next press starts a new window instead of
        // closing.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(2500));
        activity.onBackPressed();
        shadowOf(activity.web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertFalse(activity.isFinishing());
        // A press right after the last one falls inside the window and finishes the activity.
        activity.onBackPressed();
        shadowOf(activity.web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserDeliversThePickedUriOnce() {
        // One-element arrays let the callback lambda record what it got and how often it ran.
        Uri[][] got = new Uri[1][];
        int[] answers = {0};
        WebChromeClient chrome = shadowOf(activity.web).getWebChromeClient();
        chrome.onShowFileChooser(activity.web, uris -> { got[0] = uris; answers[0]++; }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri uri = Uri.parse("content://docs/song.mp3");
        // The same result is delivered twice, but the callback must be answered only once.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, answers[0]);
        assertEquals(uri, got[0][0]);
    }

    @Test
    public void pageIsPaddedByBarsCutoutAndKeyboard() {
        android.view.View shell = (android.view.View) activity.web.getParent();
        // System bars take 24 at the top and 48 at the bottom; the keyboard takes 300 at the
        // bottom.
        android.view.WindowInsets insets = new android.view.WindowInsets.Builder()
                .setInsets(android.view.WindowInsets.Type.systemBars(), android.graphics.Insets.of(0, 24, 0, 48))
                .setInsets(android.view.WindowInsets.Type.ime(), android.graphics.Insets.of(0, 0, 0, 300)).build();
        shell.dispatchApplyWindowInsets(insets);
        assertEquals(24, shell.getPaddingTop());
        // The bottom padding is 300, not 348, so the keyboard inset is not added to the bar's.
        assertEquals(300, shell.getPaddingBottom());
    }
}
