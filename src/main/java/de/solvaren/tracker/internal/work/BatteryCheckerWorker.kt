/*
 * Runs as a WorkManager coroutine job that first announces itself through the event dispatcher. It
 * then turns the current battery broadcast into a battery event and a device-settings event for
 * the event processor. Dependencies arrive by field injection from the init block, and doWork
 * stamps every event with one clock reading.
 */
package de.solvaren.tracker.internal.work

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import events2.CheckerEvent
import app.battery.BatteryDataCollector
import app.coroutines.DispatcherProvider
import app.di.App
import javax.inject.Inject
import app.events.EventDispatcher
import app.inject.EventProcessor
import app.time.TimeController

internal class BatteryCheckerWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    init {
        // Fills the lateinit fields declared below. They have no initializers, so later property
        // initialization does not overwrite the injected values.
        App.component().injectBatteryWorker(this)
    }

    @Inject
    lateinit var application: Application
    @Inject
    lateinit var timeController: TimeController
    @Inject
    lateinit var messenger: EventDispatcher
    @Inject
    lateinit var constructor: BatteryDataCollector
    @Inject
    lateinit var eventProcessor: EventProcessor
    @Inject
    lateinit var batteryStore: DispatcherProvider
    @Inject
    lateinit var batteryIntentFilter: IntentFilter

    private fun sendCheckerEvent(trackedAtMs: Long) {
        val checkerEvent = CheckerEvent(trackedAtMs, "BatteryChecker")
        messenger.dispatch(checkerEvent)
    }

    private fun sendBatteryEvents(trackedAtMs: Long) {
        // Reads the sticky battery broadcast without registering a receiver
        val batteryStatus =
            application.registerReceiver(null, batteryIntentFilter) ?: return
        val batteryEvent = constructor.readBattery(trackedAtMs, batteryStatus)
        val deviceSettings = constructor.readDeviceSettings(trackedAtMs)
        eventProcessor.process(batteryEvent)
        eventProcessor.process(deviceSettings)
    }

    override suspend fun doWork(): Result {
        // This one reading is shared by the checker event and both battery-related events.
        val trackedAtMs = timeController.now()
        sendCheckerEvent(trackedAtMs)
        sendBatteryEvents(trackedAtMs)
        return Result.success()
    }
}
