/*
 * Periodic upload job that records a checker event, asks the batch uploader to send pending
 * events, and then vacuums the tracker database. Every step uses injected fields set in the init
 * block. The uploader receives the settings flag as its second argument.
 */
package de.solvaren.tracker.internal.work

import android.app.Application
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import events2.CheckerEvent
import app.database.DatabaseProvider
import app.di.App
import javax.inject.Inject
import app.events.EventDispatcher
import providers.TrackerSettings
import app.time.TimeController
import tracker.transmission.EventBatchUploader

internal class EventBatchTransmitterWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    init {
        App.component().injectEventWorker(this)
    }

    @Inject
    lateinit var application: Application
    @Inject
    lateinit var timeController: TimeController
    @Inject
    lateinit var transmitter: EventBatchUploader
    @Inject
    lateinit var trackerDatabase: DatabaseProvider
    @Inject
    lateinit var messenger: EventDispatcher
    @Inject
    lateinit var settingsManager: TrackerSettings

    private fun sendCheckerEvent(trackedAtMs: Long) {
        val checkerEvent = CheckerEvent(trackedAtMs, "EventBatchTransmitter")
        messenger.dispatch(checkerEvent)
    }

    override suspend fun doWork(): Result {
        // Read once, so the checker event and the transmission carry the same time.
        val transmissionTimeMs = timeController.now()
        sendCheckerEvent(transmissionTimeMs)
        val preferWifi = settingsManager.isEnabled
        transmitter.transmitPending(transmissionTimeMs, preferWifi)
        // Runs only after transmitPending returns. An exception from the upload skips the vacuum
        // and escapes doWork.
        trackerDatabase.vacuum()
        return Result.success()
    }
}
