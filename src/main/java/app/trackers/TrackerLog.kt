package app.trackers

import androidx.work.Logger

/** The log tag of WorkManager's constraint trackers. */
internal object TrackerLog {
    val TAG: String = Logger.tagWithPrefix("ConstraintTracker")
}
