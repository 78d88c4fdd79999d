/*
 * Periodic job that dispatches a checker event stamped with the current time and then asks the
 * tracking starter to update tracking.
 */
package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import events2.CheckerEvent
import app.di.App
import javax.inject.Inject
import app.events.EventDispatcher
import app.device.TrackingStarter
import app.time.TimeController

internal class TrackerCheckerWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    init {
        App.component().injectTrackerWorker(this)
    }

    @Inject
    lateinit var timeController: TimeController
    @Inject
    lateinit var messenger: EventDispatcher
    @Inject
    lateinit var statusManager: TrackingStarter

    private fun sendTrackerEvent() {
        val checkerEvent = CheckerEvent(timeController.now(), "TrackerChecker")
        messenger.dispatch(checkerEvent)
    }

    override suspend fun doWork(): Result {
        sendTrackerEvent()
        // The Boolean result, which LocationCheckerWorker uses to skip its lookup, is ignored
        // here, and the job reports success either way.
        statusManager.updateTracking()
        return Result.success()
    }
}
