package app.injection

import android.app.Application
import android.app.Notification
import android.content.Intent
import app.service.ForegroundServiceConnector
import app.tracking.EventLogger
import de.solvaren.tracker.internal.services.state.StateForegroundService
import wakelock.WakeLockSettings

/**
 * Starts and stops the tracker's foreground service (StateForegroundService) with its
 * notification and wake lock.
 */
class ForegroundServiceLauncher(
    private val application: Application,
    private val debugger: EventLogger,
    private val serviceConnector: ForegroundServiceConnector
) {
    fun start(notification: Notification) {
        debugger.logEvent(EventLogger.EventTopic.FOREGROUND_SERVICE, "start")
        serviceConnector.startForegroundService(
            Intent(application, StateForegroundService::class.java), notification, WAKE_LOCK
        )
    }

    fun stop() {
        debugger.logEvent(EventLogger.EventTopic.FOREGROUND_SERVICE, "stop")
        serviceConnector.stop()
    }

    companion object {
        private val WAKE_LOCK = WakeLockSettings("solvaren:tracking", 10 * 60_000L)
    }
}
