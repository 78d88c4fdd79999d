package events2

import de.solvaren.tracker.internal.core.events.BaseEvent

/**
 * Tells the event dispatcher that a periodic worker ran: when and which.
 */
class CheckerEvent(
    private val trackedAtMs: Long,
    val worker: String
) : BaseEvent {
    override val timestamp: Long
        get() = trackedAtMs
    override val type: BaseEvent.Type = BaseEvent.Type.Work
    override val attributes: Map<String, Any?> = mapOf("worker" to worker)
}
