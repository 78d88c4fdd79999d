/*
 * One-off upload job that waits ten seconds, dispatches a checker event and sends pending events
 * through the batch uploader. Input data can override the Wi-Fi flag taken from settings. It can
 * also supply an extra-events count, which is passed on to the uploader.
 */
package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import events2.CheckerEvent
import app.di.App
import javax.inject.Inject
import kotlinx.coroutines.delay
import app.events.EventDispatcher
import providers.TrackerSettings
import app.time.TimeController
import tracker.transmission.EventBatchUploader

internal class OnDemandTransmitterWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    init {
        App.component().injectOnDemandWorker(this)
    }

    @Inject
    lateinit var timeController: TimeController
    @Inject
    lateinit var transmitter: EventBatchUploader
    @Inject
    lateinit var settingsManager: TrackerSettings
    @Inject
    lateinit var messenger: EventDispatcher

    private fun getExtraEventsCount(): Int? {
        // -1 marks a missing count
        val extraEvents = inputData.getInt("extra_events_count", -1)
        // Input without the key, or with a stored value of -1, yields null; a stored 5 yields 5.
        return if (extraEvents == -1) null else extraEvents
    }

    private fun sendCheckerEvent(trackedAtMs: Long) {
        val checkerEvent = CheckerEvent(trackedAtMs, "OnDemandTransmitter")
        messenger.dispatch(checkerEvent)
    }

    private fun isWifiOnly(): Boolean {
        val preferredSetting = settingsManager.isEnabled
        // The stored setting is only the fallback, because an explicit extra_wifi_only value in
        // the input data wins.
        return inputData.getBoolean("extra_wifi_only", preferredSetting)
    }

    override suspend fun doWork(): Result {
        // Waits 10000 ms before reading the clock, so the timestamp reflects the end of the wait.
        // Cancelling the work during the wait ends the job here.
        delay(10000)
        val transmissionTimeMs = timeController.now()
        sendCheckerEvent(transmissionTimeMs)
        val preferWifi = isWifiOnly()
        val extraEvents = getExtraEventsCount()
        transmitter.transmitPending(transmissionTimeMs, preferWifi, extraEvents)
        return Result.success()
    }

    companion object
}
