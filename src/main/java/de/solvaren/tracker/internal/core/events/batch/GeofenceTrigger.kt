/*
 * Describes a geofence trigger as a serializable tracked event, shaped like GeofenceCreate but
 * with a public identifier and an optional radius that becomes null when missing from the input.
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
internal data class GeofenceTrigger(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val identifier: String,
    private val reason: Reason,
    override val latitude: Double,
    override val longitude: Double,
    private val radius: Int? = null,
) : TrackedEvent, Coordinates {

    @Serializable
    enum class Reason {
        ENTER, EXIT, DWELL
    }

    /**
     * These checks also run after deserialization, so an invalid coordinate throws
     * IllegalStateException.
     */
    init {
        check(latitude.isLatitude()) { "Invalid GeofenceTrigger.latitude: $latitude" }
        check(longitude.isLongitude()) { "Invalid GeofenceTrigger.longitude: $longitude" }
    }

    /**
     * Set per class rather than read from input.
     */
    @Transient
    override val type = BaseEvent.Type.GeofenceTrigger

    /**
     * Built once at construction from id, reason, lat and lon; radius is not included.
     */
    @Transient
    override val attributes = mapOf(
        "id" to identifier,
        "reason" to reason,
        "lat" to latitude,
        "lon" to longitude,
    )
}
