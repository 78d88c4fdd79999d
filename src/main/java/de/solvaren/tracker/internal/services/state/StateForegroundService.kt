/*
 * Android service that shows a notification and runs in the foreground through the
 * NotificationHandler calls. Clients bind and get this service back from LocalBinder.getService().
 * Dependencies are injected in onCreate, so show() only works after the service has been created.
 */
package de.solvaren.tracker.internal.services.state

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.di.App
import app.notification.NotificationServiceManager
import app.service.ForegroundBinder
import app.service.NotificationHandler
import app.time.TimeController
import javax.inject.Inject

internal class StateForegroundService : Service(), NotificationHandler {

    private val binder = LocalBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks the system not to recreate the service after it is killed.
        return START_NOT_STICKY
    }

    override fun onCreate() {
        super<Service>.onCreate()
        // Fills the @Inject fields, which show() reads through notificationId and
        // currentTimeMillis.
        App.component().injectStateService(this)
    }

    @Inject
    lateinit var notificationServiceManager: NotificationServiceManager
    private val notificationId: Int
        get() = notificationServiceManager.notificationId()

    @Inject
    lateinit var timeController: TimeController
    private val currentTimeMillis: Long
        get() = timeController.now()

    override fun cancel() {
        // Leaves the foreground state, and passing true also removes the notification.
        stopForeground(true)
    }

    override fun show(notification: Notification) {
        // Stamps the notification with the current time from TimeController, not the system clock.
        notification.`when` = currentTimeMillis
        // Reusing the same id each time replaces the notification that is already shown.
        startForeground(notificationId, notification)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    inner class LocalBinder : Binder(), ForegroundBinder {
        override fun getService(): NotificationHandler = this@StateForegroundService
    }
}
