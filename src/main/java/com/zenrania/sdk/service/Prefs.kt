/*
 * Stores SDK settings and tokens in one private SharedPreferences file, with each property reading
 * and writing its own keys. Composite values (client token, user token, notification credentials,
 * SolvaRen token) are split across several keys and rebuilt on every read, with empty strings or
 * zeros filling any missing key. Most setters use commit, which blocks until the write finishes.
 * The setters for lastEvent, lastRefreshed, lastTrasmitted and uuid use apply, which returns
 * before the disk write.
 */
package com.zenrania.sdk.service

import android.annotation.SuppressLint
import android.content.Context
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.SolvaRenToken
import com.zenrania.sdk.model.NotificationCredentials
import com.zenrania.sdk.model.UserToken
import de.solvaren.tracker.SolvaRen

/**
 * Silences Lint's ApplySharedPref warning, which the commit() calls below would otherwise raise.
 */
@SuppressLint("ApplySharedPref")
internal class Prefs(context: Context) {

    private val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Wipes every stored key, stops SolvaRen tracking when it is running, and leaves clearCookies
     * as the only key set afterwards.
     */
    fun clear() {
        prefs.edit().clear().commit()
        if (SolvaRen.getInstance().isTrackingActive) {
            SolvaRen.getInstance().stop()
        }
        // This must follow the clear above; setting it earlier would have it erased along with
        // everything else.
        clearCookies = true
    }

    /**
     * Blanks only the user-token pair, so userToken then reads back as UserToken("", ""). The
     * device id stored under DEVICE_UUID is left intact.
     */
    internal fun clearToken() {
        prefs.edit()
                .putString(USER_TOKEN, "")
                .putString(UUID, "")
                .commit()
    }

    var appName: String
        get() = prefs.getString(APP_NAME, "") ?: ""
        set(value) { prefs.edit().putString(APP_NAME, value).commit() }

    var allowNotifications: Boolean
        get() = prefs.getBoolean(ALLOW_NOTIFICATIONS, false)
        set(value) { prefs.edit().putBoolean(ALLOW_NOTIFICATIONS, value).commit() }

    var clearCookies: Boolean
        get() = prefs.getBoolean(CLEAR_COOKIES, false)
        set(value) { prefs.edit().putBoolean(CLEAR_COOKIES, value).commit() }

    /**
     * Reads "n/a" until something has been saved.
     */
    var lastEvent: String
        get() = prefs.getString(LAST_EVENT, "n/a") ?: "n/a"
        set(value) = prefs.edit().putString(LAST_EVENT, value).apply()

    var deeplinkUrl: String
        get() = prefs.getString(DEEP_LINK_URL, "") ?: ""
        set(value) { prefs.edit().putString(DEEP_LINK_URL, value).commit() }

    /**
     * Reads 0 until a value has been saved.
     */
    var lastRefreshed: Long
        get() = prefs.getLong(LAST_REFRESHED, 0)
        set(value) = prefs.edit().putLong(LAST_REFRESHED, value).apply()

    var lastTrasmitted: String
        get() = prefs.getString(LAST_TRANSMITTED, "n/a") ?: "n/a"
        set(value) = prefs.edit().putString(LAST_TRANSMITTED, value).apply()

    /**
     * The getter passes type, expiry and access token positionally, so that order must match
     * ClientToken's constructor. If nothing is stored, it returns "", 0 and "".
     */
    var clientToken: ClientToken
        get() = prefs.run {
            ClientToken(
                    getString(CLIENT_TOKEN_TYPE, null) ?: "",
                    getLong(CLIENT_TOKEN_EXPIRES_IN, 0),
                    getString(CLIENT_TOKEN, null) ?: "")
        }
        set(value) { prefs.edit()
            .putString(CLIENT_TOKEN, value.accessToken)
            .putLong(CLIENT_TOKEN_EXPIRES_IN, value.expiresIn)
            .putString(CLIENT_TOKEN_TYPE, value.tokenType)
            .commit() }

    /**
     * Stored under the "device_id" key, which is separate from the "uuid" key used by userToken
     * and cleared by clearToken.
     */
    var uuid: String
        get() = prefs.getString(DEVICE_UUID, "") ?: ""
        set(value) = prefs.edit().putString(DEVICE_UUID, value).apply()

    var userToken: UserToken
        get() = prefs.run {
            UserToken(
                getString(USER_TOKEN, "") ?: "",
                getString(UUID, "") ?: ""
            )
        }
        set(value) { prefs.edit()
            .putString(USER_TOKEN, value.token)
            .putString(UUID, value.uuid)
            .commit() }

    var privacyPolicyAccepted: Boolean
            get() = prefs.getBoolean(PRIVACY_POLICY_ACCEPTED, false)
            set(value) { prefs.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, value).commit() }

    var tokenIsInvalid: Boolean
        get() = prefs.getBoolean(TOKEN_IS_INVALID, false)
        set(value) { prefs.edit().putBoolean(TOKEN_IS_INVALID, value).commit() }

    /**
     * The numeric id is kept under the key "id" and reads 0 when absent. The pusher id reads ""
     * when absent.
     */
    var notificationCredentials: NotificationCredentials
        get() = prefs.run {
                NotificationCredentials(
                        getInt(USER_ID, 0),
                        getString(PUSHER_USER_ID, "")?: ""
                )
        }
        set(value) { prefs.edit()
                .putInt(USER_ID, value.id)
                .putString(PUSHER_USER_ID, value.pusherId)
                .commit() }

    var refereeId: String
        get() = prefs.getString(REFEREE_ID, "") ?: ""
        set(value) { prefs.edit().putString(REFEREE_ID, value).commit() }

    /**
     * Defaults to 1 when no value has been stored. The raw Int is saved with no mapping.
     */
    var trackingSource: Int
        get() = prefs.getInt(TRACKING_SOURCE, 1)
        set(value) { prefs.edit().putInt(TRACKING_SOURCE, value).commit() }

    /**
     * Kept under the motion_tag_* keys, with accessToken paired with MOTION_TAG_TOKEN and uuid
     * paired with MOTION_TAG_ID.
     */
    var solvaRenToken: SolvaRenToken
        get() = prefs.run {
            SolvaRenToken(
                    getString(MOTION_TAG_TOKEN, "") ?: "",
                    getString(MOTION_TAG_ID, "") ?: "")
        }
        set(value) { prefs.edit()
                .putString(MOTION_TAG_TOKEN, value.accessToken)
                .putString(MOTION_TAG_ID, value.uuid)
                .commit() }

    /**
     * These strings are the on-disk key names, so renaming one leaves any value already saved
     * under the old name unreadable.
     */
    companion object {
        private const val FILE_NAME = "changers_sdk"

        private const val MOTION_TAG_ID = "motion_tag_id"
        private const val CLIENT_TOKEN = "client_token"
        private const val CLIENT_TOKEN_EXPIRES_IN = "client_token_expires_in"
        private const val CLIENT_TOKEN_TYPE = "client_token_type"
        private const val MOTION_TAG_TOKEN = "motion_tag_token"
        private const val USER_TOKEN = "user_token"
        private const val CLEAR_COOKIES = "clear_cookies"
        private const val REFEREE_ID = "referee_id"
        private const val UUID = "uuid"
        private const val USER_ID = "id"
        private const val DEVICE_UUID = "device_id"
        private const val PUSHER_USER_ID = "pusher_user_id"
        private const val APP_NAME = "app_name"
        private const val LAST_EVENT = "last_event"
        private const val LAST_REFRESHED = "last_refreshed"
        private const val LAST_TRANSMITTED = "last_transmitted"
        private const val DEEP_LINK_URL = "deeplink"
        private const val TOKEN_IS_INVALID = "token_is_invalid"
        private const val ALLOW_NOTIFICATIONS = "allow_notifications"
        private const val PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted"
        private const val TRACKING_SOURCE = "tracking_source"
    }
}
