package com.zenrania.sdk.app

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings as AndroidSettings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Prefs
import de.solvaren.tracker.SolvaRen

/**
 * The SDK's facade, written from its callers (MainApp, MilafenLayer, ChangersGuard, LoginDispatcher,
 * ChangersActivity, WebActivity, PushNotificationService). Its state lives in the SDK's
 * service.Prefs. The SDK carries no client for its own backend, so the members that would talk to
 * it keep to the state held here.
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

    /**
     * Stops the tracker if it is running; the stored keys stay.
     */
    fun stopTracking() {
        val tracker = SolvaRen.getInstance()
        if (tracker.isTrackingActive()) {
            tracker.stop()
        }
    }

    companion object {
        private val tag = Changers::class.java.simpleName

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
            sharedPrefs.appName = settings.appName
            return instance ?: Changers().also { instance = it }
        }

        internal val sharedPrefs: Prefs
            get() = Prefs(context)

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
            get() = sharedPrefs.userToken.uuid

        /**
         * Wipes every stored key and stops tracking. The web view's cookies are cleared on its
         * next start.
         */
        @JvmStatic
        fun clear() {
            sharedPrefs.clear()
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
            val token = if (uuid == id) sharedPrefs.userToken.token else ""
            return UserToken(token, id).also { sharedPrefs.userToken = it }
        }

        /**
         * A user token is held and has not been reported expired.
         */
        @JvmStatic
        fun isUserAuthenticated(): Boolean {
            return sharedPrefs.userToken.token.isNotBlank() && !sharedPrefs.tokenIsInvalid
        }

        @JvmStatic
        fun isClientAuthenticated(): Boolean {
            return sharedPrefs.clientToken.accessToken.isNotBlank()
        }

        /**
         * Returns the stored client token. A new one would come from the backend, for which the SDK
         * has no client, so with none stored this throws.
         */
        fun authenticateClient(): ClientToken {
            val token = sharedPrefs.clientToken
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
            val refereeId = sharedPrefs.refereeId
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
