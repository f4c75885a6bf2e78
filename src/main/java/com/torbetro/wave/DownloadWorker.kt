package com.torbetro.wave

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.bridge.TrackDownloader
import java.util.concurrent.TimeUnit

/** Syncs the library and downloads every wanted and pinned track that is missing. */
class DownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
	override suspend fun doWork(): Result = TrackDownloader(this).download()

	companion object {
		// Enqueues the unique works that logout cancels: one download run and the periodic sync.
		@JvmStatic
		fun schedule(context: Context) {
			val work = WorkManager.getInstance(context)
			val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
			// A want added while a run is going is not lost: the new run follows the current one.
			work.enqueueUniqueWork(
				"wave-download",
				ExistingWorkPolicy.APPEND_OR_REPLACE,
				OneTimeWorkRequestBuilder<DownloadWorker>().setConstraints(network).build(),
			)
			work.enqueueUniquePeriodicWork(
				"wave-sync",
				ExistingPeriodicWorkPolicy.KEEP,
				PeriodicWorkRequestBuilder<DownloadWorker>(6, TimeUnit.HOURS).setConstraints(network).build(),
			)
		}
	}
}
