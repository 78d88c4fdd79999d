/*
 * Records one Eddystone sighting with its protocol, eid and rssi as a TrackedEvent, serialized
 * under the name "Eddystone".
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Eddystone")
internal data class EddystoneEvent(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    val protocol: String,
    val eid: String,
    val rssi: Int,
) : TrackedEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Eddystone
    /**
     * Unlike DeviceSettings, keys match the property names; being transient, the map is rebuilt
     * from the constructor values after decoding rather than read from input.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "protocol" to protocol,
        "eid" to eid,
        "rssi" to rssi,
    )
}
