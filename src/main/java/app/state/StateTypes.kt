package app.state

import kotlinx.coroutines.channels.ProducerScope

// Declarations of WorkManager's constraint-tracking types that StateCollector uses.

internal class StateHolder(val tracker: StateTracker)

internal abstract class StateTracker {
    val lock = Any()
    val listeners = LinkedHashSet<StateListener>()
    var currentState: Any? = null

    abstract fun readState(): Any?

    abstract fun startTracking()

    abstract fun removeListener(listener: StateListener)
}

// Hands each state the tracker reports on to the flow's channel.
internal class StateListener(val holder: StateHolder, val scope: ProducerScope<Any?>) {
    fun onStateChanged(state: Any?) {
        scope.trySend(state)
    }
}
