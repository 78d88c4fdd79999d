/*
 * Requests one high-accuracy fix from the fused location client. When tracking is active and the
 * fix passes validation, it becomes a waypoint for the event processor and the sleep module.
 * doWork dispatches the checker event before the lookup, so that event is sent even when tracking
 * is off or no fix arrives. A SecurityException from the lookup interrupts tracking with the
 * permission reason instead of failing the job.
 */
package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import events2.CheckerEvent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.CancellationTokenSource
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import app.di.App
import javax.inject.Inject
import kotlinx.coroutines.tasks.await
import location.LocationHelper
import app.events.EventDispatcher
import app.inject.EventProcessor
import app.sleep.SleepModule
import app.tracking.control.TrackingStateController
import app.device.TrackingStarter
import app.time.TimeController

internal class LocationCheckerWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    init {
        App.component().injectLocationWorker(this)
    }

    @Inject
    lateinit var eventProcessor: EventProcessor
    @Inject
    lateinit var client: FusedLocationProviderClient
    @Inject
    lateinit var stateController: TrackingStateController
    @Inject
    lateinit var statusManager: TrackingStarter
    @Inject
    lateinit var timeController: TimeController
    @Inject
    lateinit var messenger: EventDispatcher
    @Inject
    lateinit var sleepModule: SleepModule

    private val cancellationSource = CancellationTokenSource()

    private suspend fun checkLocation() {
        // A false result from updateTracking ends the check before any location is requested.
        if (!statusManager.updateTracking()) return
        try {
            val task = client.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationSource.token)
            // Suspends until the Play Services task completes. A null fix ends the check without
            // producing a waypoint.
            val location = task.await()
            if (location == null) {
                return
            }
            if (LocationHelper.isValid(location)) {
                val waypoint = LocationHelper.toWaypoint(location, timeController)
                // The waypoint is processed before the sleep module records it. Invalid fixes
                // reach neither of them.
                eventProcessor.process(waypoint)
                sleepModule.recordWaypoint(waypoint)
            }
        } catch (invalidPermissions: SecurityException) {
            // Location permission was revoked
            stateController.interruptTracking(ToggleTracking.Reason.PERMISSION)
        }
    }

    private fun sendCheckerEvent() {
        val checkerEvent = CheckerEvent(timeController.now(), "LocationChecker")
        messenger.dispatch(checkerEvent)
    }

    override suspend fun doWork(): Result {
        sendCheckerEvent()
        checkLocation()
        return Result.success()
    }
}
