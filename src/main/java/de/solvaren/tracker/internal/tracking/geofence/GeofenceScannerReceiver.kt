/*
 * Broadcast receiver for geofence-trigger intents. It parses a GeofencingEvent from the intent. An
 * event without an error becomes a GeofenceTriggerBatch posted on the EventBus. An event with an
 * error is only logged through EventLogger with its code. Dependencies are injected on each
 * matching broadcast before handling.
 */
package de.solvaren.tracker.internal.tracking.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import app.geofence.GeofenceEventParser
import app.tracking.EventLogger
import app.di.App
import app.time.TimeController
import org.greenrobot.eventbus.EventBus;
import milafen.inject.GeofenceTriggerBatch
import java.util.Locale
import javax.inject.Inject

internal class GeofenceScannerReceiver : BroadcastReceiver() {
    @Inject
    lateinit var eventExtractor: GeofenceEventParser

    @Inject
    lateinit var eventBus: EventBus

    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var debugger: EventLogger

    private fun describeErrorCode(errorCode: Int): String {
        return String.format(Locale.getDefault(), "GeofencingEvent error code: %d", errorCode)
    }

    /**
     * Builds one GeofenceTrigger per triggering geofence, all sharing one timestamp, one reason
     * and the triggering location. For example, two geofences entered at one location give two
     * ENTER triggers with the same time and coordinates. If the location or the geofence list is
     * null, the batch is posted empty.
     */
    private fun buildTriggerBatch(event: GeofencingEvent): GeofenceTriggerBatch {
        val time = timeController.now()
        val triggeredLocation: Location? = event.triggeringLocation
        val triggeredGeofences = event.triggeringGeofences
        val detectedGeofences = mutableListOf<GeofenceTrigger>()
        if (triggeredLocation != null && triggeredGeofences != null) {
            // Resolved once for the whole event. An unknown transition throws here, so nothing is
            // posted.
            val reason = toReason(event.geofenceTransition)

            triggeredGeofences.forEach {
                val detection = GeofenceTrigger(
                    time,
                    it.requestId,
                    reason,
                    triggeredLocation.latitude,
                    triggeredLocation.longitude
                )
                detectedGeofences.add(detection)
            }
        }
        return GeofenceTriggerBatch(detectedGeofences)
    }

    private fun handleIntent(intent: Intent) {
        val event: GeofencingEvent = eventExtractor.fromIntent(intent) ?: return
        // The error path never reaches the EventBus.
        if (!event.hasError()) return eventBus.post(buildTriggerBatch(event))
        val message = describeErrorCode(event.errorCode)
        debugger.logEvent(EventLogger.EventTopic.GEOFENCE, message)
    }

    /**
     * Maps the Play services transition constants to trigger reasons. Any other value throws
     * IllegalArgumentException, which propagates out of onReceive.
     */
    private fun toReason(transition: Int): GeofenceTrigger.Reason = when (transition) {
        Geofence.GEOFENCE_TRANSITION_ENTER -> GeofenceTrigger.Reason.ENTER
        Geofence.GEOFENCE_TRANSITION_EXIT -> GeofenceTrigger.Reason.EXIT
        Geofence.GEOFENCE_TRANSITION_DWELL -> GeofenceTrigger.Reason.DWELL
        else -> throw IllegalArgumentException("Invalid geofence transition id")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (intent.action != GEOFENCE_TRIGGER_INTENT_NAME) return
        // Injection happens after the action filter, so the lateinit fields are set before
        // handleIntent uses them.
        App.component().injectGeofenceReceiver(this)
        handleIntent(intent)
    }

    companion object {
        internal const val GEOFENCE_TRIGGER_INTENT_NAME = "de.solvaren.tracker.action.GEOFENCE_TRIGGERED"
    }
}
