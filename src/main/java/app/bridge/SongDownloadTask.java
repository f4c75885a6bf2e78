/*
 * Downloads one song's audio from "/api/audio/<id>" into a temporary ".part" file in the store's
 * audio folder. It renames the file to "<id>.audio" only if the size matches exactly and the song
 * is still wanted. That final rename is guarded by two checks made under OfflineStore.lock: the
 * generation preference read before the download must be unchanged, and the id must still be in
 * the wanted list. The part file is deleted in every case; after a rename that delete finds
 * nothing left. Any exception, checked or not, leaves invoke unchanged through rethrow.
 */
package app.bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/** Downloads one saved song into the store's folder. */
public final class SongDownloadTask implements Function0 {

    public final OfflineStore store;
    public final String songId;
    public final JSONObject song;

    public SongDownloadTask(OfflineStore store, String songId, JSONObject song) {
        this.store = store;
        this.songId = songId;
        this.song = song;
    }

    @Override
    public final Object invoke() {
        try {
            OfflineStore store = this.store;
            String id = songId;
            JSONObject song = this.song;
            Intrinsics.checkNotNull(id);
            long bytes = song.optLong("bytes");
            // Rejects ids that fail TRACK_ID's check, and songs with no positive size. A
            // missing "bytes" reads as 0.
            if (!JsonArrayUtilsKt.TRACK_ID.matches(id) || bytes <= 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String generation = store.prefs.getString("generation", null);
            File existing = store.getAudioFile(id);
            // Only an existing file of exactly the expected length counts. A shorter or longer one
            // is downloaded again and replaced by the rename.
            if (existing != null && existing.length() == bytes) {
                // Already saved with the expected size.
                return Unit.INSTANCE;
            }
            // The temp file lives in audioDir itself, so the later renameTo stays within one
            // folder.
            File partFile = File.createTempFile("wave-", ".part", store.audioDir);
            try {
                HttpURLConnection connection = store.openConnection("/api/audio/".concat(id), null);
                try {
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("Wave could not download this song");
                    }
                    try (InputStream input = connection.getInputStream()) {
                        Intrinsics.checkNotNull(partFile);
                        try (FileOutputStream output = new FileOutputStream(partFile)) {
                            byte[] buffer = new byte[65536];
                            long total = 0L;
                            while (true) {
                                // The interrupt flag is checked before each read of up to 65536
                                // bytes, so interrupting the running thread stops the copy within
                                // one chunk.
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new IOException("Download interrupted");
                                }
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                total += read;
                                // Example: with bytes set to 5,000,000, a stream that reaches
                                // 5,000,001 bytes fails at once instead of writing past the
                                // expected size.
                                if (total > bytes) {
                                    throw new IOException("Song changed while downloading");
                                }
                                output.write(buffer, 0, read);
                            }
                            // Forces the data to disk before the rename makes the file visible
                            // under its final name.
                            output.getFD().sync();
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                // A stream that ends early, for example at 4,999,000 of 5,000,000 bytes, fails
                // here.
                if (partFile.length() != bytes) {
                    throw new IOException("Incomplete download");
                }
                synchronized (OfflineStore.lock) {
                    // The download list may have been reset or changed meanwhile.
                    if (!Intrinsics.areEqual(generation, store.prefs.getString("generation", null))
                            || !store.getWantedIds(store.getLibrary()).contains(id)) {
                        throw new IOException("Download was removed");
                    }
                    File downloadDir = store.audioDir;
                    String fileName = id + ".audio";
                    if (!partFile.renameTo(new File(downloadDir, fileName))) {
                        throw new IOException("Could not save the downloaded song");
                    }
                }
            } finally {
                // A failed rename or any earlier error also leaves no part file behind.
                partFile.delete();
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions through without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
