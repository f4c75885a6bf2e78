package com.torbetro.wave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;
import androidx.media3.session.MediaLibraryService;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.bridge.JsBridge;
import java.util.concurrent.TimeUnit;
import kotlinx.coroutines.Dispatchers;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import stubs.AndroidKeyStoreProvider;
import stubs.UpdateServer;
import stubs.WaveServer;

/**
 * The phone's and the page's part that the start example and the tests play: the keystore,
 * WorkManager (a fresh instance each time, in place of the one the manifest's start-up entry
 * makes), the network, the bound PlaybackService and the page's bridge calls. The app's own code
 * runs as it is.
 */
public final class Host {
    public static WaveServer server;
    public static UpdateServer updates;
    public static ServiceController<PlaybackService> service;
    private static int calls;

    /** Does the phone's part before the app starts. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        if (server == null) {
            server = WaveServer.start();
            updates = UpdateServer.start();
        }
        // Same-thread executors make every enqueued work run to its end before the call returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setWorkerCoroutineContext(Dispatchers.getUnconfined()).build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        network(true);
        service = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(new Intent(MediaLibraryService.SERVICE_INTERFACE)));
    }

    /** Ends the service, releasing its session (session ids are kept per process) and player. */
    public static void stop() {
        service.destroy();
    }

    /** Reports the network up or down, to the app and to the callbacks WorkManager registered. */
    public static void network(boolean up) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (up) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }

    /** Launches the screen and waits until its MediaBrowser is connected. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.getPlayer() != null);
        return activity;
    }

    /** Sends one call through the bridge object the page sees and returns the page's reply. */
    public static JSONObject call(MainActivity activity, String action, String payload) throws Exception {
        WebView web = activity.web;
        String id = "c" + (++calls);
        ((JsBridge) shadowOf(web).getJavascriptInterface("WaveNative")).call(id, action, payload);
        String start = "window.waveReply(" + JSONObject.quote(id) + ",";
        idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(start));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return new JSONObject(new JSONArray("[" + js.substring("window.waveReply(".length(), js.length() - 2) + "]").getString(1));
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
