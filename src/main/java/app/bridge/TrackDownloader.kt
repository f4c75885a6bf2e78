/*
 * Runs one background download pass from a worker. When the device is online and has credentials,
 * it syncs the library and downloads each wanted track. It records progress and errors as flags in
 * the store's preferences. The downloading flag is set before any network work and cleared in the
 * finally block, so it is reset even after a failure or cancellation.
 */
package app.bridge

import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import com.torbetro.wave.DownloadWorker
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import org.json.JSONObject

class TrackDownloader( private val worker: DownloadWorker ) {
    suspend fun  download(): ListenableWorker.Result {
        val context = worker.applicationContext
        val store = OfflineStore( context )
        // Being offline or having no credentials reports success without doing any work, so this
        // pass is not marked as failed.
        if ( !store.isOnline() || store.getCredentials() == null ) return Result.success()
        store.prefs.edit().putBoolean( "downloading", true ).apply()
        return try {
            val library = runInterruptible { store.syncLibrary() } as JSONObject
            val wantedIds = store.getWantedIds( library )
            var hadErrors = false
            for ( song in JsonArrayUtilsKt.getObjectList( "tracks", library ) ) {
                // Cancellation is checked between tracks, so a stopped worker does not start
                // another download.
                coroutineContext.ensureActive()
                val id = song.optString( "id" )
                if ( id !in wantedIds ) continue
                // A failed track only sets the error flag, and the loop goes on with the remaining
                // tracks.
                try { runInterruptible { SongDownloadTask( store, id, song ).invoke() } }
                catch ( err: IOException ) { hadErrors = true }
            }
            store.prefs.edit().putBoolean( "downloadError", hadErrors ).apply()
            // One failed track fails the whole pass.
            if ( hadErrors ) Result.failure()
            else Result.success()
        } catch ( err: IOException ) {
            // This is reached when the library sync itself throws.
            store.prefs.edit().putBoolean( "downloadError", true ).apply()
            Result.failure()
        } finally {
            store.prefs.edit().putBoolean( "downloading", false ).apply()
        }
    }
}
