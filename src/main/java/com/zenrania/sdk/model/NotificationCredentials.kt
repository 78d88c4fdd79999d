package com.zenrania.sdk.model

/**
 * The backend's user id and the Pusher user id that Prefs stores for push notifications.
 */
data class NotificationCredentials(val id: Int, val pusherId: String)
