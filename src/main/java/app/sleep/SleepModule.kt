package app.sleep

import app.time.TimeController
import geo.Coordinates

/**
 * Tells when the device has stayed in one place: when the waypoints of [sleepDurationMs] all lie
 * within [RADIUS_M] of the first, the listener is told to let tracking sleep, at most once per
 * [sleepPauseMs].
 */
class SleepModule(
    private val timeController: TimeController,
    private val sleepDurationMs: Long,
    private val sleepPauseMs: Long
) {
    var listener: (() -> Unit)? = null
    private var anchor: Coordinates? = null
    private var anchorTime = 0L
    private var lastSleep = 0L

    fun recordWaypoint(coordinates: Coordinates) {
        val now = timeController.now()
        val first = anchor
        if (first == null || distance(first, coordinates) > RADIUS_M) {
            anchor = coordinates
            anchorTime = now
        } else if (now - anchorTime >= sleepDurationMs && now - lastSleep >= sleepPauseMs) {
            lastSleep = now
            anchor = null
            listener?.invoke()
        }
    }

    companion object {
        const val RADIUS_M = 100.0

        fun distance(a: Coordinates, b: Coordinates): Double {
            val results = FloatArray(1)
            android.location.Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results)
            return results[0].toDouble()
        }
    }
}
