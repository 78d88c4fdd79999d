/*
 * Keeps one exit-only geofence with the request id WAKE_EXIT around the device. start registers on
 * the EventBus and places the fence at the last known location. Each trigger in a
 * GeofenceTriggerBatch goes to the event processor and the wake-up module, and then a new fence is
 * centred on that trigger, so the fence follows the device. Every add first publishes a
 * GeofenceCreate event. stop removes the fence and unregisters.
 */
package app.geofence

import android.app.PendingIntent
import app.inject.EventProcessor
import app.time.TimeController
import app.tracker.ActivityConstants
import app.tracking.EventLogger
import app.sleep.WakeUpModule
import org.greenrobot.eventbus.Subscribe
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import de.solvaren.tracker.internal.core.events.batch.GeofenceCreate
import geo.Coordinates
import location.FusedLocationTracker
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus;
import milafen.inject.GeofenceTriggerBatch
import java.util.Locale

internal class GeofenceManager(
    geoFencePendingIntent: PendingIntent,
    private val eventProcessor: EventProcessor,
    private val timeController: TimeController,
    private val client: GeofencingClient,
    private val locationTracker: FusedLocationTracker,
    private val eventBus: EventBus,
    private val wakeUpModule: WakeUpModule,
    private val debugger: EventLogger
) {

    companion object

    /**
     * While true, start returns early, so bus registration and the first fence happen once per
     * start/stop cycle.
     */
    private var started = false
    private val pendingIntent: PendingIntent = geoFencePendingIntent

    private fun buildGeofencingRequest(geofenceLocation: Coordinates): GeofencingRequest {
        val geofence = Geofence.Builder()
            .setRequestId("WAKE_EXIT")
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
            .setCircularRegion(
                geofenceLocation.latitude,
                geofenceLocation.longitude,
                ActivityConstants.settings.geofenceRadius()
            )
            .setExpirationDuration(-1)
            .build()
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
            .addGeofence(geofence)
            .build()
    }

    private fun publishGeofenceCreate(geofenceCreateLocation: Coordinates) {
        val tracked = timeController.now()
        val create = GeofenceCreate(
            tracked, "WAKE_EXIT",
            GeofenceCreate.Reason.EXIT, geofenceCreateLocation.latitude, geofenceCreateLocation.longitude,
            ActivityConstants.settings.geofenceRadius().toInt()
        )
        eventProcessor.process(create)
    }

    private fun addGeofence(geofenceLocation: Coordinates) {
        // The create event is published before the client call, so it is recorded even when adding
        // fails; a failure is only logged.
        publishGeofenceCreate(geofenceLocation)
        val result = client.addGeofences(
            buildGeofencingRequest(geofenceLocation),
            pendingIntent
        )
        result.addOnFailureListener { logAddFailure(it) }
    }

    private fun logAddFailure(exception: Exception) {
        val context = "WAKE_EXIT"
        val description = String.format(Locale.getDefault(), "Error adding %s: %s", context, exception)
        debugger.logEvent(EventLogger.EventTopic.GEOFENCE, description)
    }

    private fun addGeofenceAtLastLocation() {
        val location = locationTracker.location
        addGeofence(location)
    }

    fun start() {
        if (started) {
            return
        }
        started = true
        eventBus.register(this)
        addGeofenceAtLastLocation()
    }

    fun stop() {
        started = false
        // This removes by the shared request id and runs even if start was never called.
        client.removeGeofences(listOf("WAKE_EXIT"))
        eventBus.unregister(this)
    }

    /**
     * Delivered on the main thread, so trigger handling and re-adding run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGeofenceTriggerEvent(geofenceTriggerEvent: GeofenceTriggerBatch) {
        geofenceTriggerEvent.payload().forEach { trigger ->
            eventProcessor.process(trigger)
            wakeUpModule.onGeofenceTrigger(trigger)
            // Each trigger doubles as the new centre; reusing the same request id replaces the
            // previous fence, so only one stays active.
            addGeofence(trigger)
        }
    }
}
