/*
 * Describes a geofence creation as a serializable tracked event: kotlinx.serialization stores
 * trackedAtMs under the name tracked_at_ms, construction rejects invalid coordinates, and type and
 * attributes stay out of the serialized form.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent
import geo.Coordinates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import location.isLatitude
import location.isLongitude

@Serializable
internal data class GeofenceCreate(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    private val identifier: String,
    private val reason: Reason,
    override val latitude: Double,
    override val longitude: Double,
    private val radius: Int,
) : TrackedEvent, Coordinates {

    @Serializable
    enum class Reason {
        ENTER, EXIT, DWELL
    }

    init {
        // These checks also run on deserialization, so bad input throws IllegalStateException.
        check(latitude.isLatitude()) { "Invalid GeofenceCreate.latitude: $latitude" }
        check(longitude.isLongitude()) { "Invalid GeofenceCreate.longitude: $longitude" }
    }

    /**
     * Fixed for the class, so it is never read from or written to the serialized form.
     */
    @Transient
    override val type = BaseEvent.Type.GeofenceCreate

    /**
     * Holds id, reason, lat and lon; radius is left out.
     */
    @Transient
    override val attributes = mapOf(
        "id" to identifier,
        "reason" to reason,
        "lat" to latitude,
        "lon" to longitude,
    )
}
