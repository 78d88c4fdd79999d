/*
 * Records a network connectivity change as a serializable batch event with its time in
 * milliseconds and a status. The status is exposed through a transient attribute map.
 */
package de.solvaren.tracker.internal.core.events.batch

import events.TrackedEvent as BatchEvent
import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Connectivity")
data class Connectivity(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val status: Status
) : BatchEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Connectivity
    @Transient
    override val attributes: Map<String, Any?> = mapOf(
        "status" to status,
    )

    /**
     * Marked serializable so that each status is written by its enum name.
     */
    @Serializable
    enum class Status {
        MOBILE,
        WIFI,
        DISCONNECTED,
        OTHER
    }
}
