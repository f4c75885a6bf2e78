/*
 * Registers a listener on the holder's tracker on behalf of a flow producer. The first listener
 * makes the tracker read its current state and start tracking. The listener is removed when the
 * flow's consumer closes it.
 */
package app.state

import androidx.work.Logger
import app.trackers.TrackerLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class StateCollector(private val holder: StateHolder) {
    suspend operator fun invoke(scope: ProducerScope<Any?>) {
        val listener = StateListener(holder, scope)
        val machine = holder.tracker
        synchronized(machine.lock) {
            // A listener that is already registered is not added again, so it gets no initial
            // state and does not restart tracking.
            if (machine.listeners.add(listener)) {
                if (machine.listeners.size == 1) {
                    val StateActivated = machine

                    // The state is read fresh before tracking starts.
                    StateActivated.currentState = StateActivated.readState()
                    Logger.get().debug(
                        TrackerLog.TAG,
                        "${StateActivated.javaClass.simpleName}: initial state = ${StateActivated.currentState}"
                    )

                    StateActivated.startTracking()

                }
                // The new listener gets the current state at once, inside the lock, so no change
                // can come between the read and the delivery.
                listener.onStateChanged(machine.currentState)
            }
        }
        // Keeps the listener registered until the consumer closes the flow
        scope.awaitClose { holder.tracker.removeListener(listener) }
    }
}
