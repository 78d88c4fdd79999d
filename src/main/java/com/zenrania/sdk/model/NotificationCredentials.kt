package com.zenrania.sdk.model

/**
 * The user's id and the user id it has with Pusher, as service.Prefs stores them.
 */
data class NotificationCredentials(val id: Int, val pusherId: String)
