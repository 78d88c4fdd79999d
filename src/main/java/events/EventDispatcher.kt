package events

import de.solvaren.tracker.internal.core.events.BaseEvent
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A class to manage generalized events.
 */
abstract class EventDispatcher {
    /**
     * Iteration works on a snapshot, so listeners may register during dispatch without errors. A
     * listener registered twice is kept once.
     */
    private val registrables = CopyOnWriteArraySet<BaseEventListener>()
    private var running = false

    /**
     * Dispatch the given event to every registered [BaseEventListener]
     */
    protected fun dispatch(event: BaseEvent) {
        // A listener added while this loop runs misses the current event.
        for (registrable in this.registrables) {
            registrable.onEvent(event)
        }
    }

    /**
     * Register a [BaseEventListener]
     */
    fun register(registrable: BaseEventListener) {
        this.registrables.add(registrable)
    }

    /**
     * Mark the dispatcher running when working.
     */
    protected fun setRunning(running: Boolean) {
        this.running = running
    }

    fun isRunning(): Boolean {
        return this.running
    }
}
