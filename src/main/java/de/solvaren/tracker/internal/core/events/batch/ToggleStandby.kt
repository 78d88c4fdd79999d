/*
 * Records a standby toggle as a serializable tracked event tagged "ToggleStandby", carrying the
 * standby state and the reason under prefixed snake_case JSON names.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import events.TrackedEvent

@Serializable
@SerialName("ToggleStandby")
data class ToggleStandby constructor(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    @SerialName("toggle_standby_state")
    val state: Boolean,
    @SerialName("toggle_standby_reason")
    val reason: Reason,
) : TrackedEvent {
    @Transient
    override val type = BaseEvent.Type.ToggleStandby
    /**
     * The reason is stored as its enum name, so GEOFENCE becomes the string "GEOFENCE".
     */
    @Transient
    override val attributes = mapOf(
        "state" to state,
        "reason" to reason.name,
    )

    @Serializable
    enum class Reason {
        ACTIVITY_TRANSITION,
        CLUSTER,
        GEOFENCE,
        STEPS,
        RESTART,
    }

}
