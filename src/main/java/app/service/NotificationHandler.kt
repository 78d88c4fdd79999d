package app.service

import android.app.Notification

/** The foreground service as its connector sees it: it shows or drops the notification. */
interface NotificationHandler {
    fun show(notification: Notification)

    fun cancel()
}
