package app.factory

import android.app.ActivityManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.tracking.EventLogger

/**
 * Logs why the app's process ended the last times (Android 11 and later keep the reasons), so
 * that a tracking stopped by the system shows in the events.
 */
class ProcessExitCollector(
    private val activityManager: ActivityManager,
    buildManager: BuildInfoProvider,
    private val debugger: EventLogger
) {
    private var lastReported = 0L

    fun collect() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        collectExits()
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun collectExits() {
        val exits = activityManager.getHistoricalProcessExitReasons(null, 0, MAX_EXITS)
        exits.filter { it.timestamp > lastReported }.sortedBy { it.timestamp }.forEach {
            debugger.logEvent(EventLogger.EventTopic.KILLING, "reason ${it.reason} at ${it.timestamp}: ${it.description}")
            lastReported = it.timestamp
        }
    }

    companion object {
        private const val MAX_EXITS = 5
    }
}
