package app.tracker

import android.os.ParcelUuid

/**
 * The tracker's fixed values: sensor windows, sleep and wake-up timing, location requests, beacon
 * scans and the geofence radius.
 */
object ActivityConstants {
    const val LOCATION_UPDATE_INTERVAL_MS = 10_000L

    val defaultScanIntervalMs = 5 * 60_000L
    val targetScanIntervalMs = 60_000L
    val scanDurationMs = 10_000L
    val eddystoneServiceUuid: ParcelUuid = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB")

    val DEFAULT = Sensing(
        sleepDurationMs = 5 * 60_000L,
        sleepPauseMs = 60_000L,
        wakeDurationMs = 2 * 60_000L,
        wakePauseMs = 30_000L,
        sampleWindowSeconds = 10.0,
        sampleRateHz = 50.0
    )

    val config = LocationConfig()
    val settings = GeofenceSettings()

    class Sensing(
        val sleepDurationMs: Long,
        val sleepPauseMs: Long,
        val wakeDurationMs: Long,
        val wakePauseMs: Long,
        val sampleWindowSeconds: Double,
        val sampleRateHz: Double
    )

    class LocationConfig {
        fun intervalMillis(): Long = LOCATION_UPDATE_INTERVAL_MS
        fun retryCount(): Int = 3
        fun retryDelayMillis(): Long = 30_000L
        fun transitionTimeout(): Long = 2 * 60_000L
    }

    class GeofenceSettings {
        fun geofenceRadius(): Float = 150f
    }
}
