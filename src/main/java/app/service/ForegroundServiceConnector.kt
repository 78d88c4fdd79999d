package app.service

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import wakelock.AppConfig
import wakelock.WakeLockSettings

/**
 * Connector that wraps the [Application.bindService] call for foreground services.
 */
class ForegroundServiceConnector(
    private val application: Application,
    private val wakeLockManager: AppConfig
) {

    private var notification: Notification? = null
    private var wakeLockSettings: WakeLockSettings? = null
    private var bound = false
    private var notificationHandler: NotificationHandler? = null

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Any binder other than a ForegroundBinder throws instead of starting in the
            // foreground.
            val binder = service as? ForegroundBinder
                ?: throw IllegalStateException("Invalid ForegroundServiceBinder.")
            startForeground(binder)
        }

        // Runs when the service connection is lost; this clears the notification and wake lock but
        // keeps the binding.
        override fun onServiceDisconnected(className: ComponentName) {
            stopForeground()
        }
    }

    /**
     * Start a foreground service with a notification and a wake lock.
     *
     * @param serviceIntent Intent to bind a foreground service.
     * @param notification Notification to show in the foreground.
     * @param wakeLockSettings Settings of the wake lock to acquire once the service is connected.
     */
    fun startForegroundService(
        serviceIntent: Intent,
        notification: Notification,
        wakeLockSettings: WakeLockSettings
    ) {
        // The notification and settings are stored even when already bound, so a later
        // onServiceConnected uses the newest values.
        this.notification = notification
        this.wakeLockSettings = wakeLockSettings

        // A repeated call does not bind again, so this connector holds at most one binding.
        if (bound) {
            return
        }

        // Here bound only means the bind request was accepted; the notification and wake lock wait
        // for onServiceConnected.
        bound = application.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Stop the started foreground service.
     */
    fun stop() {
        // The wake lock is released even when no binding exists.
        releaseWakeLock()

        if (!bound) {
            return
        }

        // Android does not call onServiceDisconnected for an explicit unbind, so the notification
        // and wake lock are cleared here first.
        stopForeground()
        application.unbindService(connection)
    }

    private fun startForeground(binder: ForegroundBinder) {
        val notification = this.notification
            ?: throw IllegalStateException("Invalid foreground notification.")
        notificationHandler = binder.getService()
        notificationHandler?.show(notification)
        bound = true
        // The wake lock is taken last, after the notification is shown.
        acquireWakeLock()
    }

    private fun stopForeground() {
        releaseWakeLock()
        bound = false
        notificationHandler?.cancel()
        notificationHandler = null
    }

    private fun acquireWakeLock() {
        val settings = wakeLockSettings
            ?: throw IllegalStateException("Invalid WakeLock settings.")

        wakeLockManager.acquire(settings)
    }

    private fun releaseWakeLock() {
        wakeLockManager.release()
    }
}
