package location

import android.location.Location
import app.time.TimeController
import de.solvaren.tracker.internal.core.events.batch.Waypoint

/**
 * Checks a location fix and turns it into a Waypoint.
 */
object LocationHelper {
    /** A fix older than this is not tracked. */
    private const val MAX_AGE_MS = 2 * 60_000L

    fun isValid(location: Location): Boolean =
        location.latitude.isLatitude() && location.longitude.isLongitude() &&
            location.hasAccuracy() && location.accuracy >= 0

    fun isRecent(location: Location, timeController: TimeController): Boolean =
        timeController.now() - location.time <= MAX_AGE_MS

    fun toWaypoint(location: Location, timeController: TimeController): Waypoint =
        Waypoint(
            trackedAtMs = timeController.elapsedToTimestamp(location.elapsedRealtimeNanos / 1_000_000L),
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy,
            speed = if (location.hasSpeed()) location.speed else null,
            altitude = if (location.hasAltitude()) location.altitude else null,
            bearing = if (location.hasBearing()) location.bearing else null,
            provider = location.provider ?: "unknown"
        )
}
