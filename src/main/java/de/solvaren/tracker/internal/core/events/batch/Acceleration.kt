/*
 * Holds one acceleration sample as a serializable event: the timestamp is written under
 * tracked_at_ms, and magnitude is the only other serialized field.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Acceleration")
data class Acceleration(
    @SerialName("tracked_at_ms") override val timestamp: Long,
    val magnitude: Float,
) : BaseEvent {
    /**
     * Transient keeps type and attributes out of serialized output, since both derive from
     * constructor values.
     */
    @Transient
    override val type = BaseEvent.Type.Acceleration

    @Transient
    override val attributes = mapOf("magnitude" to magnitude)

    override fun toString() = "Acceleration(trackedAtMs=$timestamp, magnitude=$magnitude)"
}
