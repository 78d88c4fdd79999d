/*
 * Holds one timestamped location fix as a serializable batch event that also serves as timed
 * coordinates. Construction validates the accuracy and coordinates and fails with
 * IllegalStateException on bad values. Speed, altitude and bearing are optional and default to
 * null.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent as BatchEvent
import geo.TimedCoordinates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import location.isLatitude
import location.isLongitude

@Serializable
data class Waypoint(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    @SerialName("latitude")
    override val latitude: Double,
    @SerialName("longitude")
    override val longitude: Double,
    @SerialName("accuracy")
    val accuracy: Float,
    @SerialName("speed")
    val speed: Float? = null,
    @SerialName("altitude")
    val altitude: Double? = null,
    @SerialName("bearing")
    val bearing: Float? = null,
    @SerialName("provider")
    val provider: String

) : BatchEvent, TimedCoordinates {

    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Waypoint

    /**
     * Exposes trackedAtMs as the coordinate time, so both views always agree.
     */
    override val time: Long
        get() = trackedAtMs

    init {
        // check throws IllegalStateException, so a negative accuracy such as -1.0 rejects the
        // whole waypoint, while 0 passes.
        check(accuracy >= 0) { "Invalid Waypoint.accuracy: $accuracy" }
        check(latitude.isLatitude()) { "Invalid Waypoint.latitude: $latitude" }
        check(longitude.isLongitude()) { "Invalid Waypoint.longitude: $longitude" }
    }

    /**
     * Only position and accuracy are exposed here; speed, altitude, bearing and provider are not.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "lat" to latitude,
        "lon" to longitude,
        "acc" to accuracy
    )
}
