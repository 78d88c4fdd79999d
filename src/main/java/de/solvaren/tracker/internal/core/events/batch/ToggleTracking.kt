/*
 * Records a change of the tracking on/off state as a serializable batch event, holding when it
 * happened, the new state and a reason. Fields serialize under snake_case names, while type and
 * attributes are computed for each instance and left out of serialization.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent as BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Describes the current state of tracking
 *
 * @constructor defines state of tracking
 */
@Serializable
data class ToggleTracking(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    @SerialName("toggle_tracking_state")
    val state: Boolean,
    @SerialName("toggle_tracking_reason")
    val reason: Reason
) : BatchEvent {

    /**
     * Reason for the change tracking state
     */
    @Serializable
    enum class Reason {
        FORCE, LOCATION_SERVICE, PERMISSION, UNKNOWN
    }

    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.ToggleTracking

    /**
     * Built once at construction; the reason is stored by its enum name, so PERMISSION becomes
     * "PERMISSION".
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "state" to state,
        "reason" to reason.name
    )
}
