/*
 * Represents one iBeacon sighting as a serializable tracked event tagged "IBeacon". Only the
 * timestamp gets an explicit JSON name, while protocol, uuid, major, minor and rssi serialize
 * under their property names.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import events.TrackedEvent

@Serializable
@SerialName("IBeacon")
internal data class IBeaconEvent constructor(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    private val protocol: String,
    private val uuid: String,
    private val major: Int,
    private val minor: Int,
    private val rssi: Int,
) : TrackedEvent {
    @Transient
    override val type = BaseEvent.Type.IBeacon
    /**
     * Transient, so this map is rebuilt from the private fields on construction instead of being
     * written out a second time.
     */
    @Transient
    override val attributes = mapOf(
        "protocol" to protocol,
        "uuid" to uuid,
        "major" to major,
        "minor" to minor,
        "rssi" to rssi,
    )

}
