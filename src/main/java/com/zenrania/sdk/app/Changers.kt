package com.zenrania.sdk.app

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings as AndroidSettings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.pusher.pushnotifications.PushNotifications
import com.zenrania.sdk.BuildConfig
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.NotificationCredentials
import com.zenrania.sdk.model.SolvaRenToken
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.webapi.ResponseData
import de.solvaren.tracker.SolvaRen
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.Properties
import java.util.UUID

/**
 * The SDK's facade, written from its callers (MainApp, MilafenLayer, ChangersGuard, LoginDispatcher,
 * ChangersActivity, WebActivity, PushNotificationService). Its state lives in the SDK's
 * service.Prefs. Its client talks to the SDK's server at the base url: a client token from the
 * client id and secret, sign-up and login by uuid with it, the user's own calls with the user
 * token. Every answer is a ResponseData whose status 0 is success.
 */
@SuppressLint("ApplySharedPref")
class Changers private constructor() {

    /**
     * The first three values are the backend's client id, client secret and base url; blank ones
     * are taken from the SDK's settings (assets/changers-sdk.properties), a blank base url there
     * from BuildConfig. An empty or blank pusherInstanceId turns push notifications off.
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

        private var tracking = false

        /**
         * Keeps the application context and the settings and returns the one instance. With
         * startTracking the tracker is initialised with the tracking notification and the callback,
         * and started with the user's tracker token once one is stored.
         */
        @JvmStatic
        @Synchronized
        fun with(context: Context, settings: Settings, startTracking: Boolean): Changers {
            this.context = context.applicationContext ?: context
            this.settings = settings
            sharedPrefs.appName = settings.appName
            if (startTracking) {
                tracking = true
                SolvaRen.getInstance().initialize(this.context as Application, settings.notification, SolvaRenCallback)
                startTracker()
            }
            return instance ?: Changers().also { instance = it }
        }

        /**
         * Gives the tracker the stored tracker token and starts it; without a token nothing starts.
         */
        private fun startTracker() {
            val token = sharedPrefs.solvaRenToken.accessToken
            if (tracking && token.isNotBlank()) {
                SolvaRen.getInstance().setUserToken(token)
                SolvaRen.getInstance().start()
            }
        }

        /**
         * Fetches the user's tracker token with the user token, stores it and starts the tracker
         * with it on the main thread.
         */
        private fun fetchTrackerToken() {
            if (tracking) {
                sharedPrefs.solvaRenToken = gson.fromJson(call("GET", "api/users/me/tracker_token", sharedPrefs.userToken.token, null), SolvaRenToken::class.java)
                Handler(Looper.getMainLooper()).post { startTracker() }
            }
        }

        internal val sharedPrefs: Prefs
            get() = Prefs(context)

        val appName: String
            get() = settings.appName

        val baseUrl: String
            get() = settings.baseUrl.ifBlank { setting("base_url", BuildConfig.SDK_BASE_URL) }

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
            if (tracking) {
                instance?.stopTracking()
            }
            sharedPrefs.clear()
        }

        /**
         * The required permissions that are not granted, as the tracker's
         * getDeniedRequiredPermissions gives them.
         */
        @JvmStatic
        fun getRequiredPemissions(): Array<String> {
            return requiredPermissions().filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }.toTypedArray()
        }

        /**
         * The location permissions the tracker needs on the running release, as the tracker's
         * PermissionChecker lists them.
         */
        internal fun requiredPermissions(): Array<String> {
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
            return getRequiredPemissions().isEmpty()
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
         * Logs the user with this uuid in with the client token and stores the new user token and
         * the user's tracker token. Throws if the server refuses.
         */
        @JvmStatic
        fun logUserIn(id: String): UserToken {
            val token = gson.fromJson(call("POST", "api/users/login", clientAccessToken(), mapOf("uuid" to id)), UserToken::class.java)
            sharedPrefs.userToken = token
            sharedPrefs.tokenIsInvalid = false
            fetchTrackerToken()
            return token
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
         * Asks the server for a client token with the client id and secret and stores it.
         */
        fun authenticateClient(): ClientToken {
            val body = mapOf("grant_type" to "client_credentials", "client_id" to clientId, "client_secret" to clientSecret)
            val token = gson.fromJson(call("POST", "oauth/token", null, body), ClientToken::class.java)
            sharedPrefs.clientToken = token
            return token
        }

        /**
         * Has the server make a new user and stores its token, uuid and tracker token.
         */
        fun signup(): UserToken {
            val token = gson.fromJson(call("POST", "api/users", clientAccessToken(), emptyMap<String, String>()), UserToken::class.java)
            sharedPrefs.userToken = token
            sharedPrefs.tokenIsInvalid = false
            fetchTrackerToken()
            return token
        }

        /**
         * Hands a stored referee id to the server once; it is dropped when the server took it.
         */
        fun addReferee() {
            val refereeId = sharedPrefs.refereeId
            if (refereeId.isNotBlank()) {
                call("POST", "api/users/me/referees", sharedPrefs.userToken.token, mapOf("referee_id" to refereeId))
                sharedPrefs.refereeId = ""
            }
        }

        /**
         * Fetches the user's notification credentials, stores them and gives Pusher the user id.
         */
        fun pusherAuthenticateUser() {
            val credentials = gson.fromJson(call("GET", "api/users/me/notifications", sharedPrefs.userToken.token, null), NotificationCredentials::class.java)
            sharedPrefs.notificationCredentials = credentials
            PushNotifications.setUserId(credentials.pusherId)
        }

        private val gson = Gson()
        private val http = OkHttpClient()

        private val clientId: String
            get() = settings.clientId.ifBlank { setting("client_id", "") }

        private val clientSecret: String
            get() = settings.clientSecret.ifBlank { setting("client_secret", "") }

        /**
         * The SDK's settings on this machine (assets/changers-sdk.properties), for what Settings
         * leaves blank.
         */
        private fun setting(key: String, default: String): String =
            context.assets.open("changers-sdk.properties").use { Properties().apply { load(it) } }.getProperty(key, default)

        private fun clientAccessToken(): String =
            (if (isClientAuthenticated()) sharedPrefs.clientToken else authenticateClient()).accessToken

        /**
         * The device's id, sent as x-device and handed to the web app; made on the first call.
         */
        private fun deviceId(): String = sharedPrefs.uuid.ifBlank { UUID.randomUUID().toString().also { sharedPrefs.uuid = it } }

        /**
         * Calls the server (a JSON body, a bearer token) and returns the data of its answer, a
         * ResponseData; any other answer than status 0 throws.
         */
        private fun call(method: String, path: String, token: String?, body: Map<String, String>?): JsonElement? {
            val request = Request.Builder().url(baseUrl.trimEnd('/') + "/" + path)
                .header("x-app", appName)
                .header("x-device", deviceId())
                .method(method, body?.let { RequestBody.create(MediaType.get("application/json; charset=utf-8"), gson.toJson(it)) })
            if (token != null) {
                request.header("Authorization", "Bearer $token")
            }
            http.newCall(request.build()).execute().use { response ->
                val type = object : TypeToken<ResponseData<JsonElement>>() {}.type
                val answer: ResponseData<JsonElement>? = gson.fromJson(response.body()?.string(), type)
                check(response.isSuccessful && answer != null && answer.isSuccessful()) {
                    "$method $path: HTTP ${response.code()}, status ${answer?.status}"
                }
                return answer!!.data
            }
        }
    }
}
