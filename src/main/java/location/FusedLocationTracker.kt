/*
 * Requests high-accuracy fused location updates on the main looper and passes each valid, recent
 * fix to the session, the event processor, the sleep module and the event bus. start requests only
 * when no request is marked active. A failed request schedules a retry on the async timer, whose
 * onTimeout callback requests again. stop clears the requesting flag, resets retryCount, cancels
 * the timer and removes updates, so a later start begins fresh.
 */
package location

import android.os.Looper
import app.inject.EventProcessor
import app.session.Session
import app.sleep.SleepModule
import app.time.TimeController
import app.timer.ActivityListener
import app.timer.AsyncTimer
import app.tracker.ActivityConstants
import app.tracking.EventLogger
import app.tracking.control.TrackingStateController
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import geo.Coordinates
import geo.SimpleLocationSnapshot
import java.util.Locale
import org.greenrobot.eventbus.EventBus;
import milafen.inject.LocationBusEvent

class FusedLocationTracker(
        private val eventProcessor: EventProcessor,
        private val client: FusedLocationProviderClient,
        private val stateController: TrackingStateController,
        private val timeController: TimeController,
        private val sleepModule: SleepModule,
        private val session: Session,
        private val eventBus: EventBus,
        private val debugger: EventLogger,
        private val asyncTimer: AsyncTimer) : LocationCallback(), ActivityListener {

    /**
     * Set only after requestLocationUpdates returns without throwing, and cleared only by stop,
     * not when the request later fails.
     */
    private var requesting: Boolean = false

    /**
     * Retries left for failed requests; it is reset to the configured count only in stop, so
     * successful requests do not restore it.
     */
    private var retryCount = ActivityConstants.config.retryCount()

    /**
     * Built from the session values written by storeLocation, so it reflects the last accepted
     * fix.
     */
    val location: Coordinates
        get() = SimpleLocationSnapshot(session.currentLatitude, session.currentLongitude)

    fun start() {
        if (requesting) {
            return
        }
        requestUpdates()
    }

    private fun reportError(exception: Exception) {
        debugger.logEvent(
                EventLogger.EventTopic.LOCATION, String.format(
                Locale.getDefault(), "%s", exception.message.toString()))
    }

    private fun storeLocation(coordinates: Coordinates) {
        session.currentLatitude = coordinates.latitude
        session.currentLongitude = coordinates.longitude
    }

    /**
     * Interval and minimum interval share one configured value; with waitForAccurateLocation
     * false, the first fix is not held back for accuracy.
     */
    private fun buildRequest(): LocationRequest {
        val config = ActivityConstants.config

        return LocationRequest
                .Builder(
                        config.intervalMillis())
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setMinUpdateIntervalMillis(config.intervalMillis())
                .setWaitForAccurateLocation(false)
                .build()
    }

    private fun requestUpdates() {
        try {
            client.requestLocationUpdates(
                    buildRequest(), this, Looper.getMainLooper())
                    .addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            // A cancelled task is only logged, while a failed one is logged and
                            // then retried.
                            if (task.isCanceled) {
                                reportError(Exception("Request canceled"))
                            } else if (!task.isSuccessful) {
                                task.exception?.let { reportError(it) }
                                scheduleRetry()
                            }
                        }
                    })
            requesting = true
        } catch (securityException: SecurityException) {
            stateController.interruptTracking(ToggleTracking.Reason.PERMISSION)
            reportError(securityException)
        }
    }

    private fun scheduleRetry() {
        // With a configured count of 3, the first three failures each schedule a retry after the
        // configured delay, and later failures are only logged.
        if (retryCount != 0) {
            retryCount--
            asyncTimer.schedule(
                    ActivityConstants.config.retryDelayMillis(),
                    this)
        }
    }

    /**
     * Timer callback for scheduleRetry; it calls requestUpdates directly and skips the requesting
     * check in start.
     */
    override fun onTimeout() {
        requestUpdates()
    }

    fun stop() {
        requesting = false
        retryCount = ActivityConstants.config.retryCount()
        asyncTimer.cancel()
        client.removeLocationUpdates(this)
    }

    override fun onLocationResult(locationResult: LocationResult) {
        for (location in locationResult.locations) {
            val isValid = LocationHelper.isValid(location)
            val isRecent = LocationHelper.isRecent(
                    location, timeController)

            if (isValid && isRecent) {
                val coordinates = LocationHelper.toWaypoint(
                        location, timeController)
                storeLocation(coordinates)
                eventProcessor.process(coordinates)
                sleepModule.recordWaypoint(coordinates)

                // The bus receives the raw platform location rather than the converted
                // coordinates.
                eventBus.post(LocationBusEvent(location))
            } else {
                // A location that fails both checks produces two log entries.
                if (!isValid) { reportError(Exception("Location is invalid")) }
                if (!isRecent) { reportError(Exception("Location is old")) }
            }
        }
    }

    companion object
}
