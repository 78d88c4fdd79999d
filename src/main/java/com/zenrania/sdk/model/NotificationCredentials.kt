package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The user's id and the user id it has with Pusher, as the SDK's server sends them and
 * service.Prefs stores them.
 */
data class NotificationCredentials(@SerializedName("id") val id: Int, @SerializedName("pusher_user_id") val pusherId: String)
