package events

import de.solvaren.tracker.internal.core.events.BaseEvent

/**
 * A batch event stamped with the time it was tracked; that time is its timestamp.
 */
interface TrackedEvent : BaseEvent {
    val trackedAtMs: Long

    override val timestamp: Long
        get() = trackedAtMs
}
