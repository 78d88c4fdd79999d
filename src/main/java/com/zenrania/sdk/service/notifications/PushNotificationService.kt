/*
 * Receives push messages through the Pusher messaging service and turns them into Android
 * notifications, first parsing the JSON under the "data" key into NotificationExtras.
 * onMessageReceived picks one of three paths. Messages with an attachment URL are fetched as a
 * bitmap on an IO coroutine and shown with a big picture. Messages with a notification payload use
 * its title and body, and data-only messages use the "title" and "body" data keys. Every path
 * builds on newNotificationBuilder, which sets the channel, icons, tap intent and auto-cancel, and
 * posts under a random id.
 */
package com.zenrania.sdk.service.notifications

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.zenrania.sdk.R
import com.zenrania.sdk.activity.WebActivity
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.notifications.NotificationCategory
import com.zenrania.sdk.model.notifications.NotificationExtras
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.pusher.pushnotifications.fcm.MessagingService
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

class PushNotificationService : MessagingService() {

    companion object {
        private const val TAG = "PushNotificationService"

        /**
         * On Android 8 and later a notification is shown only if a channel with this exact id
         * already exists, so this string must match the channel the app registers.
         */
        private val NOTIFICATION_CHANNEL_INFO = Changers.appName + ".notification_channel_info"

        /**
         * DATA is the data-map key holding the JSON extras; ATTACHMENT_URL is the underscore form
         * that field naming maps to the attachmentUrl field.
         */
        private const val DATA = "data"
        private const val ATTACHMENT_URL = "attachment_url"
        /**
         * The default generator is unseeded and safe to share across threads.
         */
        private val random: Random = Random.Default
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.logIfDebug(TAG, "MESSAGE: $remoteMessage")
        Logger.logIfDebug(TAG, "FROM: ${remoteMessage.from}")
        Logger.logIfDebug(TAG, "DATA: ${remoteMessage.data}")
        remoteMessage.data.entries.forEach { e -> Logger.logIfDebug(TAG, "DATA [${e.key}] = ${e.value}") }
        Logger.logIfDebug(TAG, "MESSAGE ID: ${remoteMessage.messageId}")
        Logger.logIfDebug(TAG, "MESSAGE TYPE: ${remoteMessage.messageType}")
        Logger.logIfDebug(TAG, "COLLAPSE KEY: ${remoteMessage.collapseKey}")
        Logger.logIfDebug(TAG, "NOTIFICATION: ${remoteMessage.notification}")
        Logger.logIfDebug(TAG, "ORIGINAL PRIORITY: ${remoteMessage.originalPriority}")
        Logger.logIfDebug(TAG, "PRIORITY: ${remoteMessage.priority}")
        Logger.logIfDebug(TAG, "SENT TIME: ${remoteMessage.sentTime}")
        Logger.logIfDebug(TAG, "TO: ${remoteMessage.to}")
        Logger.logIfDebug(TAG, "TTL: ${remoteMessage.ttl}")
        Logger.logIfDebug(TAG, "TO INTENT: ${remoteMessage.toIntent()}")
        Logger.logIfDebug(TAG, "RAW: ${remoteMessage.rawData}")

        // Extras are parsed before the preference check, so a malformed payload never throws here
        // even when notifications are disabled.
        val extras = extrasFrom(remoteMessage)

        if (!Prefs(this).allowNotifications) {
            return
        }

        when {
            // Order matters: an attachment wins over a notification payload, so an image message
            // with a notification block still takes the download path.
            extras.hasAttachment() -> downloadImageAndThenNotify(remoteMessage, extras)
            remoteMessage.notification != null -> showNotification(remoteMessage, extras)
            else -> createNotification(remoteMessage, extras)
        }
    }

    override fun onNewToken(token: String) {
        // Calling super first keeps the library's own token handling running before the new token
        // is logged.
        super.onNewToken(token)
        Logger.logIfDebug(TAG, "Refreshed token: $token")
    }

    /**
     * The notification payload's title replaces the data title set by the builder, but the
     * collapsed content text still comes from the data "body" key.
     */
    private fun showNotification(remoteMessage: RemoteMessage, extras: NotificationExtras) {
        val body = remoteMessage.notification?.body ?: ""
        val notification = newNotificationBuilder(remoteMessage, extras)
            .setContentTitle(remoteMessage.notification?.title)
            .setStyle(bigTextStyle(remoteMessage, body))
            .build()

        // A fresh random id per post means a new message normally adds a notification rather than
        // replacing an earlier one.
        NotificationManagerCompat.from(this).notify(random.nextInt(), notification)
    }

    private fun createNotification(remoteMessage: RemoteMessage, extras: NotificationExtras) {
        val title = title(remoteMessage)
        val body = body(remoteMessage)

        val notification = newNotificationBuilder(remoteMessage, extras)
            .setContentTitle(title)
            .setStyle(bigTextStyle(remoteMessage, body))
            .build()

        NotificationManagerCompat.from(this).notify(random.nextInt(), notification)
    }

    private fun downloadImageAndThenNotify(remoteMessage: RemoteMessage, extras: NotificationExtras) {
        val img = extras.attachmentUrl ?: ""
        val title = title(remoteMessage)
        val body = body(remoteMessage)

        // The attachment is downloaded off the main thread; the notification is posted once the
        // bitmap is loaded.
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = try {
                // use closes the response even when decoding fails; decodeStream returns null for
                // bytes that are not an image, which also leads to the text fallback.
                OkHttpClient().newCall(Request.Builder().url(img).build()).execute().use { response ->
                    response.body()?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                Logger.logIfDebug(TAG, "Attachment load failed: $e")
                null
            }
            // On a failed image load the message is posted as a text notification instead.
            if (bitmap != null) {
                val notification = newNotificationBuilder(remoteMessage, extras)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(bigPictureStyle(title, body, bitmap))
                    .build()

                NotificationManagerCompat.from(this@PushNotificationService)
                    .notify(random.nextInt(), notification)
            } else {
                // This fallback runs on the IO thread, posting the plain text form with the same
                // title and body.
                createNotification(remoteMessage, extras)
            }
        }
    }

    private fun bigTextStyle(remoteMessage: RemoteMessage, body: String): NotificationCompat.BigTextStyle {
        return NotificationCompat.BigTextStyle()
            .setBigContentTitle(remoteMessage.notification?.title)
            .bigText(body)
    }

    internal fun bigPictureStyle(title: String, body: String, bitmap: Bitmap): NotificationCompat.BigPictureStyle {
        return NotificationCompat.BigPictureStyle()
            .setBigContentTitle(title)
            .setSummaryText(body)
            .bigPicture(bitmap)
    }

    internal fun newNotificationBuilder(
        remoteMessage: RemoteMessage,
        extras: NotificationExtras
    ): NotificationCompat.Builder {
        val title = title(remoteMessage)
        val body = body(remoteMessage)

        // Title and text come from the data keys, and callers may override the title afterwards.
        return NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_INFO)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(startAppIntent(extras))
            .setLargeIcon(largeIcon())
            .setContentTitle(title)
            .setContentText(body)
            .setTicker(body.subSequence(0, min(body.length, 15)))
            .setAutoCancel(true)
    }

    private fun startAppIntent(extras: NotificationExtras): PendingIntent? {
        val context: Context = applicationContext

        // Every category, including null when none is given, resolves to the same web activity
        // intent.
        val intent = when (extras.category()) {
            null,
            NotificationCategory.DONATION,
            NotificationCategory.REFERRAL,
            NotificationCategory.MARKETPLACE,
            NotificationCategory.CHALLENGE,
            NotificationCategory.ADMIN,
            NotificationCategory.RECOGNITION,
            NotificationCategory.TREE,
            NotificationCategory.ACTIVITY -> WebActivity.newIntent(context)
            else -> WebActivity.newIntent(context)
        }

        val stackBuilder = TaskStackBuilder.create(context)
        if (intent != null) {
            // addNextIntentWithParentStack adds the activity's declared parents, so pressing back
            // from the tapped notification returns through them instead of leaving the app.
            stackBuilder.addNextIntentWithParentStack(intent)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that is updated in place; FLAG_IMMUTABLE is required for apps targeting Android 12 and
        // later.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * A missing "title" key gives an empty string rather than null, so the builders always get a
     * value.
     */
    private fun title(remoteMessage: RemoteMessage) = remoteMessage.data["title"] ?: ""

    private fun body(remoteMessage: RemoteMessage) = remoteMessage.data["body"] ?: ""

    // Falls back to empty extras when the payload is missing or cannot be parsed
    private fun extrasFrom(remoteMessage: RemoteMessage): NotificationExtras {
        // The attachment-url key is rewritten before parsing because lower-case-with-underscores
        // naming only matches attachment_url to attachmentUrl.
        return try {
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .fromJson(
                    remoteMessage.data[DATA]
                        ?.replace("attachment-url", ATTACHMENT_URL)
                        ?: "",
                    NotificationExtras::class.java
                )
        } catch (t: Throwable) {
            NotificationExtras()
        }
    }

    /**
     * The launcher icon is decoded again for each notification; decodeResource can return null,
     * and setLargeIcon then leaves no large icon.
     */
    private fun largeIcon(): Bitmap? {
        return BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher)
    }
}
