/*
 * Runs DownloadWorker through WorkManager against the stub WaveServer that Host starts, after a
 * login through the bridge. Each test seeds wanted or pinned tracks in the store's prefs, then
 * checks the files under filesDir/audio, the server's request log and the downloading and
 * downloadError flags. Most tests use Host's same-thread WorkManager. One test swaps in
 * WorkManager's own threads so that two runs overlap.
 */
package com.torbetro.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.io.File;
import java.util.Set;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DownloadWorker's runs, started through WorkManager as the app schedules them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Set afresh before each test, and every bridge call and WorkManager lookup goes through it.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.start();
        activity = Host.launch();
        // The login gives the worker a signed-in store; the offline test signs out later to check
        // the other case.
        Host.call(activity, "login", new JSONObject().put("url", Host.server.url()).put("username", "alice").put("password", "correct horse").toString());
    }

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Enqueues a plain one-time DownloadWorker, not the unique work that schedule makes, and idles
     * the main looper until the state is finished, meaning SUCCEEDED, FAILED or CANCELLED, which
     * it returns.
     */
    WorkInfo.State run() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(DownloadWorker.class);
        WorkManager.getInstance(activity).enqueue(request);
        Host.idleUntil(() -> state(request).isFinished());
        return state(request);
    }

    WorkInfo.State state(OneTimeWorkRequest request) {
        try {
            // Turns the future's checked exceptions into AssertionError, so the BooleanSupplier
            // lambda in run can call this.
            return WorkManager.getInstance(activity).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    File audio(String id) {
        // For example, harbor-3 maps to audio/harbor-3.audio under filesDir.
        return new File(activity.getFilesDir(), "audio/" + id + ".audio");
    }

    @Test
    public void downloadsWantedAndPinnedTracksAfterSyncingLikes() throws Exception {
        // The like entry makes the run send it before anything else, as the next assertion checks.
        activity.store.prefs.edit().putStringSet("wanted", Set.of("harbor-3")).putStringSet("pins", Set.of("album:[\"Copper Fields\",\"Dust and Daylight\"]"))
                .putBoolean("like:dust-1", false).commit();
        int before = Host.server.requests.size();
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        assertEquals("POST /api/like", Host.server.requests.get(before));
        // dust-1 and dust-2 arrive through the pinned album, while harbor-1, neither wanted nor
        // pinned, is not fetched.
        assertEquals(12044, audio("harbor-3").length());
        assertEquals(8044, audio("dust-1").length());
        assertEquals(24044, audio("dust-2").length());
        assertFalse(audio("harbor-1").exists());
        assertEquals(0, new File(activity.getFilesDir(), "audio").list((d, n) -> n.endsWith(".part")).length);
        // A default of true fails the check when the key is missing, so each flag must be present
        // and false.
        assertFalse(activity.store.prefs.getBoolean("downloading", true));
        assertFalse(activity.store.prefs.getBoolean("downloadError", true));
        // A file of the right size is kept; a wrong-sized one is fetched again.
        new java.io.FileOutputStream(audio("dust-1")).close();
        before = Host.server.requests.size();
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        assertEquals(8044, audio("dust-1").length());
        // The second run starts with the library sync but sends no like, since the first run
        // already sent it; the emptied dust-1 is the only audio fetched again.
        assertEquals(java.util.List.of("GET /api/library", "GET /api/audio/dust-1"), Host.server.requests.subList(before, Host.server.requests.size()));
    }

    @Test
    public void aSongWhoseSizeChangedSetsTheErrorFlagAndTheOthersStillCome() throws Exception {
        activity.store.prefs.edit().putStringSet("wanted", Set.of("harbor-1", "harbor-2", "dust-1")).commit();
        // The server now serves other sizes for these two ids, so neither file is kept while
        // dust-1 still arrives.
        Host.server.audioSizes.put("harbor-1", 9044L);
        Host.server.audioSizes.put("harbor-2", 8044L);
        try {
            assertEquals(WorkInfo.State.FAILED, run());
        } finally {
            // The server is static and shared by every test, so the overrides are cleared even if
            // the assertion fails.
            Host.server.audioSizes.clear();
        }
        assertFalse(audio("harbor-1").exists());
        assertFalse(audio("harbor-2").exists());
        assertTrue(audio("dust-1").isFile());
        assertTrue(activity.store.prefs.getBoolean("downloadError", false));
        assertFalse(activity.store.prefs.getBoolean("downloading", true));
        // With the sizes back to normal, a clean run clears downloadError again.
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        assertFalse(activity.store.prefs.getBoolean("downloadError", true));
    }

    @Test
    public void offlineOrSignedOutRunsSucceedWithoutDoingAnything() throws Exception {
        activity.store.prefs.edit().putStringSet("wanted", Set.of("harbor-1")).putBoolean("offlineMode", true).commit();
        int before = Host.server.requests.size();
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        activity.store.clearAll();
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        // Neither the offline run nor the signed-out run sent any request, and downloadError was
        // never written.
        assertEquals(before, Host.server.requests.size());
        assertFalse(activity.store.prefs.contains("downloadError"));
    }

    @Test
    public void aTrackWantedWhileADownloadRunsStillComes() throws Exception {
        // WorkManager's own threads, so that a run can go on while the screen adds a want.
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(activity, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        // With no permits, the server holds the audio requests, so both runs wait on harbor-1.
        Host.server.permits.drainPermits();
        int before = Host.server.requests.size();
        Host.call(activity, "download", "{\"id\":\"harbor-1\"}");
        Host.idleUntil(() -> {
            // The network is reported on every pass, so callbacks that WorkManager registers later
            // still see it up.
            Host.network(true);
            // Both the download and the sync run have read the wanted set and wait for the audio.
            return java.util.Collections.frequency(Host.server.requests.subList(before, Host.server.requests.size()), "GET /api/audio/harbor-1") == 2;
        });
        // This want arrives while both runs are blocked.
        Host.call(activity, "download", "{\"id\":\"harbor-2\"}");
        // Releasing Integer.MAX_VALUE permits unblocks every held and later audio request.
        Host.server.permits.release(Integer.MAX_VALUE);
        Host.idleUntil(() -> {
            Host.network(true);
            return audio("harbor-1").isFile() && audio("harbor-2").isFile();
        });
    }

    @Test
    public void scheduleEnqueuesTheDownloadAndTheSyncThatLogoutCancels() throws Exception {
        DownloadWorker.schedule(activity);
        WorkManager work = WorkManager.getInstance(activity);
        // KEEP leaves exactly one sync work; the download list only has to be non-empty, since
        // APPEND_OR_REPLACE can chain runs.
        assertEquals(1, work.getWorkInfosForUniqueWork("wave-sync").get().size());
        assertFalse(work.getWorkInfosForUniqueWork("wave-download").get().isEmpty());
        Host.call(activity, "logout", "{}");
        // An empty list would pass this loop, but the size check above shows that one sync entry
        // exists.
        for (WorkInfo info : work.getWorkInfosForUniqueWork("wave-sync").get()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }
}
