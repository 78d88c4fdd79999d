package com.zenrania.sdk.app

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings as AndroidSettings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.UserToken

/**
 * The SDK's facade, written from its callers (MainApp, MilafenLayer, ChangersGuard, LoginDispatcher,
 * ChangersActivity, WebActivity, PushNotificationService). Its state lives in the SDK's shared
 * preferences file "changers_sdk" under the same keys as service.Prefs. The SDK carries no client
 * for its own backend, so the members that would talk to it keep to the state held here.
 */
@SuppressLint("ApplySharedPref")
class Changers private constructor() {

    /**
     * The first three values are the backend's client id, client secret and base url. An empty or
     * blank pusherInstanceId turns push notifications off.
     */
    class Settings(
        val clientId: String,
        val clientSecret: String,
        val baseUrl: String,
        val notification: Notification,
        val appName: String,
        val appVersion: String,
        val pusherInstanceId: String?
    )

    companion object {
        private val tag = Changers::class.java.simpleName

        // Same file and keys as service.Prefs, so both read the same state.
        private const val FILE_NAME = "changers_sdk"
        private const val CLIENT_TOKEN = "client_token"
        private const val CLIENT_TOKEN_EXPIRES_IN = "client_token_expires_in"
        private const val CLIENT_TOKEN_TYPE = "client_token_type"
        private const val USER_TOKEN = "user_token"
        private const val UUID = "uuid"
        private const val APP_NAME = "app_name"
        private const val CLEAR_COOKIES = "clear_cookies"
        private const val TOKEN_IS_INVALID = "token_is_invalid"
        private const val REFEREE_ID = "referee_id"

        /**
         * Reading anything that needs these before with() throws UninitializedPropertyAccessException.
         */
        private lateinit var context: Context
        private lateinit var settings: Settings
        private var instance: Changers? = null

        /**
         * Set while the error logs bottom sheet is shown.
         */
        @JvmField
        var bottomSheetOpen: Boolean = false

        /**
         * Keeps the application context and the settings and returns the one instance. The tracker's
         * public class is not in the tree, so startTracking is only accepted here.
         */
        @JvmStatic
        @Synchronized
        fun with(context: Context, settings: Settings, startTracking: Boolean): Changers {
            this.context = context.applicationContext ?: context
            this.settings = settings
            sharedPrefs.edit().putString(APP_NAME, settings.appName).commit()
            return instance ?: Changers().also { instance = it }
        }

        val sharedPrefs: SharedPreferences
            get() = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        val appName: String
            get() = settings.appName

        val baseUrl: String
            get() = settings.baseUrl

        val appVersion: String
            get() = settings.appVersion

        val pusherInstanceId: String?
            get() = settings.pusherInstanceId

        /**
         * The user token's uuid, "" when no user has logged in or signed up.
         */
        @JvmStatic
        val uuid: String
            get() = sharedPrefs.getString(UUID, "") ?: ""

        /**
         * Wipes every stored key. The web view's cookies are cleared on its next start.
         */
        @JvmStatic
        fun clear() {
            sharedPrefs.edit().clear().commit()
            // Must stay after the clear() above, or the wipe would erase this flag too.
            sharedPrefs.edit().putBoolean(CLEAR_COOKIES, true).commit()
        }

        /**
         * The location permissions the tracker needs on the running release, as the tracker's
         * PermissionChecker lists them.
         */
        @JvmStatic
        fun getRequiredPemissions(): Array<String> {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> arrayOf(
                    permission.ACTIVITY_RECOGNITION,
                    permission.ACCESS_FINE_LOCATION,
                    permission.ACCESS_COARSE_LOCATION,
                    permission.ACCESS_BACKGROUND_LOCATION
                )
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(
                    permission.ACTIVITY_RECOGNITION,
                    permission.ACCESS_FINE_LOCATION,
                    permission.ACCESS_BACKGROUND_LOCATION
                )
                else -> arrayOf(permission.ACCESS_FINE_LOCATION)
            }
        }

        @JvmStatic
        fun hasRequiredPermissions(): Boolean {
            return getRequiredPemissions().all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }

        @JvmStatic
        fun hasRequiredLocationSettings(): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return LocationManagerCompat.isLocationEnabled(locationManager)
        }

        /**
         * Opens the system location settings; the result comes back to the activity under requestCode.
         */
        @JvmStatic
        fun requestLocationSettings(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(AndroidSettings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
        }

        /**
         * Stores the user id as the user token's uuid. A token is kept only if it belongs to the
         * same uuid: a new one would come from the backend, for which the SDK has no client.
         */
        @JvmStatic
        fun logUserIn(id: String): UserToken {
            val token = if (uuid == id) sharedPrefs.getString(USER_TOKEN, "") ?: "" else ""
            sharedPrefs.edit().putString(USER_TOKEN, token).putString(UUID, id).commit()
            return UserToken(token, id)
        }

        /**
         * A user token is held and has not been reported expired.
         */
        @JvmStatic
        fun isUserAuthenticated(): Boolean {
            return !sharedPrefs.getString(USER_TOKEN, "").isNullOrBlank()
                    && !sharedPrefs.getBoolean(TOKEN_IS_INVALID, false)
        }

        @JvmStatic
        fun isClientAuthenticated(): Boolean {
            return !sharedPrefs.getString(CLIENT_TOKEN, "").isNullOrBlank()
        }

        /**
         * Returns the stored client token. A new one would come from the backend, for which the SDK
         * has no client, so with none stored this throws.
         */
        fun authenticateClient(): ClientToken {
            val token = ClientToken(
                sharedPrefs.getString(CLIENT_TOKEN_TYPE, null) ?: "",
                sharedPrefs.getLong(CLIENT_TOKEN_EXPIRES_IN, 0),
                sharedPrefs.getString(CLIENT_TOKEN, null) ?: ""
            )
            check(token.accessToken.isNotBlank()) { "No client token, and no client for the SDK's backend" }
            return token
        }

        /**
         * A new user is made by the backend, for which the SDK has no client, so this throws.
         */
        fun signup(): UserToken {
            throw IllegalStateException("No client for the SDK's backend to sign up a user")
        }

        /**
         * The referee id stays stored until the backend takes it; the SDK has no client for it.
         */
        fun addReferee() {
            val refereeId = sharedPrefs.getString(REFEREE_ID, "") ?: ""
            if (refereeId.isNotBlank()) {
                Log.w(tag, "Referee $refereeId kept: no client for the SDK's backend")
            }
        }

        /**
         * Pusher's user authentication needs a token from the backend, for which the SDK has no
         * client, so the user stays unauthenticated there.
         */
        fun pusherAuthenticateUser() {
            Log.w(tag, "Pusher user ${uuid} not authenticated: no client for the SDK's backend")
        }
    }
}
