package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import app.factory.BuildInfoProvider

/**
 * The tracker's foreground notification: its channel and its id, and an update of it while it is
 * shown.
 */
class NotificationServiceManager(
    private val notificationManager: NotificationManager,
    private val buildManager: BuildInfoProvider
) {
    fun notificationId(): Int = NOTIFICATION_ID

    fun updateNotification(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification.channelId != null &&
            notificationManager.getNotificationChannel(notification.channelId) == null
        ) {
            notificationManager.createNotificationChannel(
                NotificationChannel(notification.channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            )
        }
        if (notificationManager.activeNotifications.any { it.id == NOTIFICATION_ID }) {
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 4711
        private const val CHANNEL_NAME = "Tracking"
    }
}
