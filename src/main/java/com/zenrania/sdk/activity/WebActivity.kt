/*
 * Hosts the SDK's web app inside a ChangersView and serves as its listener, connecting the page to
 * Android features: camera and QR scanning, runtime permissions, notifications, store review,
 * status bar tint and debug info. onStart runs restartApp on the first start. restartApp starts a
 * timeout, authenticates the client, the user and Pusher in that order, and then starts the web
 * app once the activity is resumed. Later starts only reload the view when the refresh interval
 * has passed. If updateTimeOut has not been called within 6 s, a retry button appears, and
 * pressing it clears the view's data and runs restartApp again. Several callbacks share state:
 * imageUri passes from openCamera to onActivityResult, forQrCode passes from onCameraRequested to
 * the permission callback, and Prefs is created afresh on each access.
 */
package com.zenrania.sdk.activity

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.view.Window
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.color.Color2
import com.zenrania.sdk.BuildConfig
import com.zenrania.sdk.R
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.DebugData
import com.zenrania.sdk.model.DebugInfo
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Logger.logIfDebug
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.view.ChangersView
import com.zenrania.sdk.view.ErrorLogsListDialogFragment
import com.zenrania.sdk.view.fixRotation
import com.zenrania.sdk.view.resizeAndCompressImageBeforeSend
import com.zenrania.sdk.view.showLongToast
import com.google.android.play.core.review.ReviewManagerFactory
import com.pusher.pushnotifications.PushNotifications
import de.solvaren.tracker.SolvaRen
import kotlinx.android.synthetic.main.changerssdk_activity_web.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import r5.ScanContract
import r5.ScanResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class WebActivity : AppCompatActivity(), ChangersView.ChangersViewListener {
    companion object {
        private const val REFRESH_INTERVAL_HOURS = 3L
        const val REQUEST_IMAGE_CAPTURE = 1
        /**
         * The channel id is built from Changers.appName. If reading that name throws, a fixed
         * prefix is used instead, so the id can always be computed.
         */
        private val channelId = try {
            "${Changers.appName}.notification_channel_info"
        } catch(exc: Exception){
            "hamm.notification_channel_info"
        }
        private val NOTIFICATION_CHANNEL_INFO = channelId

        /**
         * Both location permission request steps use this code, and onRequestPermissionsResult
         * acts only on it. REQUEST_CHANGERS_LOCATION_SETTINGS is handed to
         * Changers.requestLocationSettings, but onActivityResult here acts only on
         * REQUEST_IMAGE_CAPTURE.
         */
        private const val REQUEST_CHANGERS_PERMISSIONS = 100;
        private const val REQUEST_CHANGERS_LOCATION_SETTINGS = 200;

        /**
         * With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing instance in the task are
         * removed rather than a second copy being stacked. The intent then reaches the activity
         * through onNewIntent or onCreate.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, WebActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }
    private var errorBottomsheet: ErrorLogsListDialogFragment? = null
    /**
     * The permission launcher's callback receives only a granted flag. This field tells it whether
     * the pending camera request was for QR scanning or for a photo.
     */
    private var forQrCode: Boolean = false
    private val tag = WebActivity::class.java.simpleName
    /**
     * openCamera sets this to a FileProvider uri for filesDir/cameraimage.jpg. onActivityResult
     * reads it to decode the full image and to correct its rotation.
     */
    private var imageUri: Uri? = null
    /**
     * Only updateTimeOut sets this, and nothing here resets it. Once it is true, every later
     * startTimeout expiry leaves the retry button hidden.
     */
    private var webAppLoaded = false

    /**
     * The launcher is registered during construction, as the Activity Result API requires. When
     * the permission is granted, the request continues to the scanner or the camera according to
     * forQrCode. When it is denied, a QR request gets a dialog offering app settings, and a photo
     * request is reported to the web view.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { hasPermission: Boolean ->
            if (hasPermission) {
                if (forQrCode) {
                    showQrCodeScanner()
                } else {
                    openCamera()
                }
            } else {
                if (forQrCode) {
                    val (title, msg) = if (forQrCode) {
                        intArrayOf(R.string.qrcode_requires_camera_title, R.string.qrcode_requires_camera_message)
                    } else {
                        intArrayOf(R.string.requires_camera_title, R.string.requires_camera_message)
                    }.toList()
                    AlertDialog.Builder(this@WebActivity).setTitle(title).setMessage(msg)
                        .setNegativeButton(R.string.action_cancel) { di, _ ->
                            di.dismiss()
                        }.setPositiveButton(R.string.action_open_app_settings) { di, _ ->
                            openAppSettings()
                            di.dismiss()
                        }.show()
                } else {
                    changersView.cameraPermissionDenied()
                }
            }
        }

    /**
     * The user's answer decides whether push messages are shown (Prefs.allowNotifications).
     */
    private val requestNotificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
            sharedPrefs.allowNotifications = granted
        }

    /**
     * If POST_NOTIFICATIONS is already granted, true is stored without prompting. Otherwise the
     * launcher's callback stores whatever the user answers.
     */
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            sharedPrefs.allowNotifications = true
        }
    }

    /**
     * Success sends the decoded text to the page, and Cancelled does nothing. PermissionDenied
     * falls back to the camera permission launcher, whose grant branch routes by the current
     * forQrCode value. Error shows the exception message as a long toast.
     */
    val scanQrCodeLauncher = registerForActivityResult(ScanContract()) { result ->
        when (result) {
            is ScanResult.Success -> changersView.sendQrCode(result.content.text)
            is ScanResult.Cancelled -> {}
            is ScanResult.PermissionDenied -> requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            is ScanResult.Error -> this.showLongToast(result.exception.localizedMessage)
        }
    }

    /**
     * Filled by onNewLogs in non-production flavors only. showErrorLogsBottomSheet shows these
     * entries after Logger.logs.
     */
    private val logs: MutableList<String> = mutableListOf()

    /**
     * restartApp sets this only after startWebApp has run. onStart reads it to choose between a
     * full start and a timed refresh, so an early return from restartApp leaves it false and the
     * next onStart tries again.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * Ensures the Android 11 explanation dialog in onRequestPermissions appears at most once per
     * activity instance.
     */
    private var isOnboarding:Boolean = true

    /**
     * True on API 30 and above. It gates the one-at-a-time location permission flow and the
     * "always" result in getGpsPermissionStatus.
     */
    private val android11: Boolean get() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Any exception thrown while decoding is printed and turned into null. onActivityResult then
     * falls back to the thumbnail in the result intent.
     */
    private fun getBitmapFromUri(): Bitmap? {
        return try {
            MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The checks run in order and the first match wins. Background location is considered only on
     * API 30+, so on API 29 a device with background and fine location granted reports
     * "while_in_use". Either coarse or fine location is enough for "while_in_use", and having
     * neither gives "denied".
     */
    private fun getGpsPermissionStatus(): String {
        if(android11 && android.content.pm.PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )){
            return "always"
        }

        if( android.content.pm.PackageManager.PERMISSION_GRANTED ==ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) || android.content.pm.PackageManager.PERMISSION_GRANTED ==ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )){
            return "while_in_use"
        }

        return "denied"
    }

    private fun getPowerSaverMode(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode
    }

    /**
     * Compresses to JPEG at quality 50 in memory. Base64.DEFAULT inserts line breaks into the
     * output. onActivityResult uses this only when resizeAndCompressImageBeforeSend throws.
     */
    private fun getStringImage(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /**
     * The full link string is stored in Prefs.deeplinkUrl only when its host matches one of the
     * two accepted hosts or one of their subdomains. An intent with no data or no host stores
     * nothing, and a previous value is left as it was.
     */
    private fun handleDeepLink() {
        val uri = intent.data ?: return
        val data: String = uri.toString()
        val host = uri.host ?: return
        if (!isDeepLinkHost(host, "api.first-host.example") && !isDeepLinkHost(
                host,
                "api.second-host.example"
            )
        ) {
            return
        }

        val prefs = Prefs(this)
        prefs.deeplinkUrl = data
    }

    /**
     * The comparison ignores case. A subdomain must end with a dot followed by the expected host,
     * so "x.api.first-host.example" matches while "xapi.first-host.example" does not.
     */
    private fun isDeepLinkHost(host: String, expected: String): Boolean {
        return host.equals(expected, true) || host.endsWith(".$expected", true)
    }

    /**
     * The change is posted with runOnUiThread so callers on any thread can use it. It shows the
     * web view and hides the progress and retry controls, the opposite of showTimeOutButton.
     */
    private fun hideTimeOutButton() {
        this.runOnUiThread {
            changersView.isVisible = true
            progres.isVisible = false
            retryBtn.isVisible = false
            retryText.isVisible = false
        }
    }

    /**
     * API 24 and above use FROM_HTML_MODE_LEGACY. Older versions fall back to the single-argument
     * overload.
     */
    private fun html(source: String) : Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                source,
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(source)
        }
    }

    /**
     * If a uuid is stored, a login is attempted and the new token is saved only when the login
     * succeeds. If the uuid is blank, a new user is signed up; its uuid is returned, or an empty
     * string if sign-up failed or gave no uuid.
     */
    private suspend fun authenticateUser(): String? {

        // let's check if we already have a token for user
        val prefs = sharedPrefs
        val uuid = prefs.userToken.uuid
        logIfDebug(tag, "Will authenticate user: $uuid")

        // retrive existing uuid
        logIfDebug(tag, "Existing uuid: $uuid")

        // if we have uuid, let's try to log user in
        if (uuid.isNotBlank()) {
            logIfDebug(tag, "Loggin user in: $uuid")
            val userToken = logUserIn(uuid)
            if (userToken != null) {
                prefs.userToken = userToken
            }
            // The stored uuid is returned whether or not logUserIn succeeded.
            return uuid
        }

        // sign up a new user
        logIfDebug(tag, "No uuid. Create a new user")
        val userToken = createNewUser()
        if (userToken != null) {
            val newUuid = userToken.uuid
            if (newUuid != null) {
                return newUuid
            }
        }

        return ""
    }

    /**
     * Sign-up runs on the IO dispatcher. Any Throwable is logged and returned as null, so a
     * network failure never propagates out of this method.
     */
    private suspend fun createNewUser(): UserToken? {

        // IO threads, BABY :)
        return withContext(Dispatchers.IO) {
            try {
                val userToken = Changers.signup()
                logIfDebug(tag, "User uuid='" + userToken.uuid + "' created.")
                userToken
            } catch (t: Throwable) {
                Logger.e(tag, "Cannot create user. ERROR: $t")
                null
            }
        }
    }

    /**
     * tokenIsInvalid, which onTokenExpired sets, is cleared only when the login returns a
     * non-blank token. Failures are logged and become null.
     */
    private suspend fun logUserIn(uuid: String): UserToken? {
        // IO threads, BABY :)
        return withContext(Dispatchers.IO) {
            try {
                val userToken = Changers.logUserIn(uuid)
                logIfDebug(tag, "User uuid=" + userToken.uuid + " logged in successfully.")

                // mark our token as valid if we've retrieved it
                if (userToken.token.isNotBlank()) {
                    sharedPrefs.tokenIsInvalid = false
                }
                userToken
            } catch (t: Throwable) {
                Logger.e(tag, "Cannot create user. ERROR: $t")
                null
            }
        }
    }

    /**
     * The returned token is not used by restartApp. It checks Changers.isClientAuthenticated again
     * afterwards to decide whether to go on.
     */
    private suspend fun requestClientToken(): ClientToken? {

        // IO threads, BABY :)
        return withContext(Dispatchers.IO) {
            try {
                val clientToken = Changers.authenticateClient()
                logIfDebug(tag, "Client token: $clientToken")
                clientToken
            } catch (t: Throwable) {
                Logger.e(tag, "Client cannot be authenticated: ", t);
                null
            }
        }
    }

    /**
     * Opens this package's details page in system settings, where the user can grant a permission
     * that was denied earlier.
     */
    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName")
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * The authority "$packageName.fileprovider" must match a FileProvider declared for a path that
     * covers filesDir, or getUriForFile throws. The CameraActivity intent carries no extras, so
     * the result is read back through imageUri or the "data" thumbnail.
     */
    private fun openCamera() {
        val file = File(filesDir, "cameraimage.jpg")
        imageUri = FileProvider.getUriForFile(
            applicationContext, "$packageName.fileprovider", file
        )
        val intent = Intent(this, CameraActivity::class.java)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    /**
     * On API 30 and above, only one group is requested per call. Fine location comes first, and it
     * is requested even if only coarse is listed. Background location and activity recognition
     * follow, each only when nothing earlier in that order is listed. onRequestPermissionsResult
     * calls onRequestPermissions again to take the next step, so what is asked next depends on
     * what getRequiredPemissions returns on that round. Below API 30 the whole array is requested
     * at once.
     */
    private fun requestPermissionsCaringForOrder(
        requiredPemissions: Array<out String?>
    ) {
        if (android11 && (requiredPemissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
            || requiredPemissions.contains(
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CHANGERS_PERMISSIONS
            )
        } else if (android11 && requiredPemissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                REQUEST_CHANGERS_PERMISSIONS
            )
        } else if (android11 && requiredPemissions.contains(Manifest.permission.ACTIVITY_RECOGNITION)) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                REQUEST_CHANGERS_PERMISSIONS
            )
        } else {
            ActivityCompat.requestPermissions(
                this,
                requiredPemissions as Array<String>,
                REQUEST_CHANGERS_PERMISSIONS
            )
        }
    }


    /**
     * startTimeout runs first, so the retry button appears after 6 s even if a later step stalls
     * or returns early. If the client is still unauthenticated after a token request, a toast is
     * shown and the web app is not started. User and Pusher authentication follow only when they
     * are needed, and the Pusher step only when an instance id is set.
     */
    private suspend fun restartApp() {
        startTimeout()
        if (!Changers.isClientAuthenticated()) {
            logIfDebug(tag, "CLIENT NOT AUTHENTICATED")

            // request a fresh client token
            requestClientToken()

            //FINAL CLIENT AUTH CHECK
            if (!Changers.isClientAuthenticated()) {
                this.runOnUiThread { showLongToast("Client is not authenticated") }
                return
            }
        }

        // Authenticate user
        if (!Changers.isUserAuthenticated()) {
            logIfDebug(tag, "USER NOT AUTHENTICATED")
            authenticateUser()
        }

        if (!Changers.pusherInstanceId.isNullOrBlank()) {
            // Authenticate pusher for this user
            withContext(Dispatchers.IO) {
                Changers.pusherAuthenticateUser()
            }
        }

        // The block waits until the activity is RESUMED before it starts the web app. Starting the
        // app, setting initialized and stamping lastRefreshed happen together, so the refresh
        // interval counts from the actual start.
        lifecycleScope.launchWhenResumed {
            startWebApp()
            initialized.set(true)
            sharedPrefs.lastRefreshed = System.currentTimeMillis()

            withContext(Dispatchers.IO) {
                Changers.addReferee()
            }
        }
    }

    /**
     * Every access builds a new Prefs instance; no instance is cached in this activity.
     */
    private val sharedPrefs: Prefs
        get() = Prefs(this)

    /**
     * Shows a disclosure dialog whose message is rendered from HTML. The permissions are requested
     * only after OK, and the dialog has no cancel button.
     */
    private fun showPermissionRationale(permissions: Array<out String>) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.permission_disclosure_autotracking_title))
        val msg = getString(R.string.permission_disclosure_autotracking_message)
        builder.setMessage(html(msg))
        builder.setPositiveButton(getString(R.string.ok)) { di, which ->
            di.dismiss()
            ActivityCompat.requestPermissions(
                this,
                permissions,
                REQUEST_CHANGERS_PERMISSIONS
            )
        }
        builder.show()
    }

    private fun showQrCodeScanner() {
        scanQrCodeLauncher.launch(null)
    }

    private fun showTimeOutButton() {
        this.runOnUiThread {
            changersView.isVisible = false
            progres.isVisible = false
            retryBtn.isVisible = true
            retryText.isVisible = true
        }
    }

    /**
     * The listener and scope are assigned before start(), so the view's callbacks and coroutines
     * are bound to this activity from the first event.
     */
    fun startWebApp() {
        // set-up our changers view
        changersView.listener = this
        changersView.scope = lifecycleScope

        // and start the webapp
        changersView.start()
    }

    /**
     * The comparison is strict. A gap of exactly 10,800,000 ms still returns false.
     */
    private fun timeToRefresh(): Boolean {
        // True once more than 3 hours (10,800,000 ms) have passed since the last full start or
        // reload.
        return System.currentTimeMillis() - sharedPrefs.lastRefreshed > TimeUnit.HOURS.toMillis(
            REFRESH_INTERVAL_HOURS
        )
    }

    /**
     * Because of the early return below API 26, requestNotificationPermission is reached only on
     * API 26 and above. If the channel constructor throws with the app-based id, a fixed id is
     * used instead.
     */
    override fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val name = getString(R.string.notification_channel_info)
        val description = Changers.appName
        val channel = try {
            NotificationChannel(NOTIFICATION_CHANNEL_INFO, name, importance)
        } catch (exc: Exception) {
            NotificationChannel("hamm.notification_channel_info", name, importance)
        }
        channel.description = description
        // Register the channel with the system;
        // you can't change the importance or other notification behaviors after this
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        requestNotificationPermission()
    }

    /**
     * The views are changed directly without runOnUiThread, so Android requires this to be called
     * on the main thread. showLoading does the opposite.
     */
    override fun hideLoading() {
        progres.isVisible = false
        changersView.isVisible = true
    }

    /**
     * Prefers the full image from imageUri and falls back to the thumbnail in the "data" extra.
     * With neither, nothing is sent, as when the camera is cancelled.
     * Decoding and compression run on IO. The view is touched only back on Main.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            val imageBitmap =
                getBitmapFromUri() ?: data?.extras?.get("data") as? Bitmap ?: return
            progres.isVisible = true

            lifecycleScope.launch(Dispatchers.IO) {
                val uri = imageUri
                var orientedBitmap: Bitmap? = null
                if (uri != null) {
                    // Rotation is corrected only when a uri exists. Otherwise the thumbnail is
                    // sent as it is.
                    orientedBitmap = imageBitmap.fixRotation(uri, this@WebActivity)
                }

                 // If resizing throws, the fallback encodes the unrotated bitmap at JPEG quality
                 // 50.
                 val base64Image = try {
                    resizeAndCompressImageBeforeSend(orientedBitmap ?: imageBitmap)
                } catch (e: Exception) {
                    getStringImage(imageBitmap)
                }

                // The view and the progress indicator are touched only in this Main-dispatcher
                // child of the IO coroutine.
                launch(Dispatchers.Main){
                    changersView.returnImageAsBase64(base64Image)
                    progres.isVisible = false
                }
            }
        }
    }

    /**
     * Back steps through the web view's own history first and closes the activity only when there
     * is no page to return to.
     */
    override fun onBackPressed() {
        if (changersView.canGoBack()) {
            changersView.goBack()
        } else {
            finish()
        }
    }

    /**
     * forQrCode is stored only when a permission request is pending. The other branches act at
     * once and do not need it.
     */
    override fun onCameraRequested(forQrCode: Boolean) {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // request the camera permission if we don't have it yet
            this@WebActivity.forQrCode = forQrCode
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else if (forQrCode) {
            showQrCodeScanner()
        } else {
            openCamera()
        }
    }

    override fun onCloseWebApp() {
        finish()
    }

    /**
     * Pusher is started before the deep link is read. The retry handler hides the timeout
     * controls, clears the view's data, and then runs the full restartApp sequence in
     * lifecycleScope.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.changerssdk_activity_web)

        if (!Changers.pusherInstanceId.isNullOrBlank()) {
            PushNotifications.start(this, Changers.pusherInstanceId)
        }

        handleDeepLink()

        retryBtn.setOnClickListener {
            hideTimeOutButton()
            lifecycleScope.launch {
                changersView.clearChangersData()
                restartApp()
            }
        }
    }

    override fun onError(message: String, code: Int) {
        AlertDialog.Builder(this).setTitle("Web App error: $code").setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.show()
    }

    /**
     * setIntent must come before handleDeepLink. Otherwise the link from the intent that first
     * started the activity would be read again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleDeepLink reads the activity's intent, so the new one takes its place.
        setIntent(intent)
        handleDeepLink()
    }

    fun showError(context: Context) {
        Toast.makeText(
            context,
            "Invalid configuration, please close and reopen application",
            Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Entries are dropped in the production flavor. In other flavors the list grows with every log
     * for the life of the activity.
     */
    override fun onNewLogs(log: String) {
        if (BuildConfig.FLAVOR == "production") {
            return
        }
        logs.add(log)
    }

    /**
     * On API 30 and above, the first round shows an explanation dialog and requests permissions
     * only after OK. Location settings are requested only once all permissions are reported as
     * granted. The callback runs right after the requests are scheduled, not after the user
     * answers.
     */
    override fun onRequestPermissions(callback: (() -> Unit)?) {
        if (!Changers.hasRequiredPermissions()) {
            val requiredPemissions = Changers.getRequiredPemissions()
            logIfDebug(tag, "request permissions: ${requiredPemissions.map { it }}")

            // SEE IF ANDROID 11 !!! and if we have displayed the welcome dialog for this!
            if (isOnboarding and android11) {
                isOnboarding = false

                AlertDialog.Builder(this@WebActivity)
                        .setTitle(R.string.activate_automatic_tracking_title)
                        .setMessage(R.string.activate_automatic_tracking_copy)
                    .setPositiveButton(R.string.ok) { di, _ ->
                        // request permissions only after the dialog is confirmed
                        di.dismiss()
                        requestPermissionsCaringForOrder(requiredPemissions)
                    }.show()
            }else {
                // let's request permissions caring for order!!
                requestPermissionsCaringForOrder(requiredPemissions)
            }
        } else {
            // permissions are granted, request the location settings if needed
            if (!Changers.hasRequiredLocationSettings()) {
                logIfDebug(tag, "request location settings")
                Changers.requestLocationSettings(this, REQUEST_CHANGERS_LOCATION_SETTINGS);
            }
        }

        callback?.invoke();
    }

    /**
     * A grant is found by the permission's index in grantResults. An empty result, as when the
     * request is cancelled, counts as not granted. On API 30 and above, a granted fine or
     * background location starts the next round through onRequestPermissions. Any other outcome,
     * such as a denial or an activity recognition result, goes to the web view.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // IF ANDROID 11 AND FINE PERMISSION CONTAINED HERE GO ON TO ASSESS BACKGROUND PERMISSION!
        if (requestCode == REQUEST_CHANGERS_PERMISSIONS) {
            val foreGranted = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    && permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION).let { idx ->
                return@let (idx >= 0 && idx < grantResults.size && grantResults[idx] == PackageManager.PERMISSION_GRANTED)
            }
            val backGranted =
                permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && permissions.indexOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ).let { idx ->
                    return@let (idx >= 0 && idx < grantResults.size && grantResults[idx] == PackageManager.PERMISSION_GRANTED)
                }

            // CHECK IF ANDROID 11 >= chain down for location then react accordingly : ie: if android 11+FINE_LONG granted, call request for backgroundLOCATION!
            if (android11 && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && foreGranted) {
                onRequestPermissions(null)
            } else if (android11 && permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && backGranted) {
                onRequestPermissions(null)
            } else {
                changersView.onPermissionResults(permissions, grantResults, this)
            }
        }
    }

    /**
     * Runs on every resume, including the return from app settings, so the page sees the current
     * permission status. Failures are only printed.
     */
    override fun onResume() {
        super.onResume()
        logIfDebug("Resume", "Resume called");
        try {
            changersView?.messageWebOfPermissionStatus(this);
        } catch(exc:Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * The first start runs the full restartApp. Later starts reload the view on the UI thread once
     * timeToRefresh is true and stamp lastRefreshed again. Any exception shows the configuration
     * error toast.
     */
    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            try {
                if (!initialized.get()) {
                    restartApp()
                } else {
                    if (timeToRefresh()) {
                        // reconnect our web-app
                        this@WebActivity.runOnUiThread {
                            changersView.reload()
                        }
                        sharedPrefs.lastRefreshed = System.currentTimeMillis()
                    }
                }
            } catch (e: Exception) {
                try {
                    this@WebActivity.showError(this@WebActivity)
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
                e.printStackTrace()
            }
        }

    }

    /**
     * isFinishing is checked before the request and again in its callback, because the request
     * completes asynchronously. If the request fails, nothing is shown.
     */
    override fun onStoreReviewRequested() {
        if (isFinishing) {
            return
        }
        // ON STORE REVIEW! SHOW the review play!
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                logIfDebug(tag, "Something went well: ${task.result}")
                if (isFinishing) {
                    Logger.e(tag, "Something went wrong: ${task.result}")
                    return@addOnCompleteListener
                }
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // The flow has finished.
                }
            }
        }
    }

    /**
     * The color's lightness decides the status bar icon appearance, and its argb value becomes the
     * bar color. Any Throwable is only logged.
     */
    override fun onTintStatusBar(color: Color2) {
        try {
            val window: Window = window
            WindowInsetsControllerCompat(
                window, window.decorView
            ).isAppearanceLightStatusBars = color.isLight()
            window.statusBarColor = color.argb
        } catch (x: Throwable) {
            Logger.e(tag, "Cannot tint status bar icons")
        }
    }

    /**
     * Marks the stored token as invalid; a later successful logUserIn clears the mark. The
     * dialog's OK button closes the activity.
     */
    override fun onTokenExpired() {
        sharedPrefs.tokenIsInvalid = true
        AlertDialog.Builder(this).setTitle(R.string.web_app_error)
            .setMessage(R.string.auth_token_expired_message)
            .setPositiveButton(android.R.string.ok) { di, _ ->
                di.dismiss();
                finish();
            }.show()
    }

    override fun requestPermissionCameraSettings() {
        openAppSettings()
    }

    /**
     * The sheet opens only outside production and only when appName contains "hamm". Each opening
     * appends one empty entry to logs. The sheet shows Logger.logs first, then this activity's
     * logs. Its destroy event sets Changers.bottomSheetOpen to false.
     */
    override fun showErrorLogsBottomSheet() {
        if (BuildConfig.FLAVOR == "production") {
            return
        }
        if (!Changers.appName.contains("hamm")) {
            return
        }

        logs.add("")
        val items = mutableListOf<String>()
        items.addAll(Logger.logs)
        items.addAll(logs)

        errorBottomsheet = ErrorLogsListDialogFragment.newInstance(items)
        errorBottomsheet?.apply {
            if (!isVisible) {
                show(supportFragmentManager, "ModalBottomSheet")
            }
            lifecycle.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        Changers.bottomSheetOpen = false
                    }
                },
            )
        }
    }

    override fun showLoading() {
        progres.isVisible = true
        changersView.isVisible = false
    }

    /**
     * The coroutine is not cancelled when loading finishes. It checks webAppLoaded only at expiry,
     * after 6000 ms, and each restartApp starts a new one.
     */
    fun startTimeout() {
        lifecycleScope.launch {
            delay(6000L)
            Log.e("KJNH", "Timeout started to count 10 ${webAppLoaded}")

            if (!webAppLoaded) {
                showTimeOutButton()
            }
        }
    }

    /**
     * iosVersion holds the Android SDK level as a string, for example "33". The arguments are
     * passed by position, so their order has to match DebugData's constructor.
     */
    override fun updateDebugInfo() {
        val isEnergySaving = getPowerSaverMode()
        val batteryOptimizationStatus = changersView.getBatteryOptimizationStatus(this)
        val manufacturer = Build.MANUFACTURER.uppercase()
        val model = Build.MODEL
        val deviceModel = "$manufacturer $model"
        val autoTrackActive = SolvaRen.getInstance().isTrackingActive
        val locationPerm = getGpsPermissionStatus()
        val motDest = this@WebActivity.sharedPrefs.trackingSource == 11
        val motToken = this@WebActivity.sharedPrefs.solvaRenToken.accessToken.isNotEmpty()
        val iosVersion = Build.VERSION.SDK_INT.toString()
        val data = DebugData(
            isEnergySaving,
            batteryOptimizationStatus,
            deviceModel,
            autoTrackActive,
            locationPerm,
            motDest,
            Changers.appVersion,
            "1.17.0",
            motToken,
            iosVersion
        )
        val loginInfo = DebugInfo(data = data)

        changersView.submitDebugInfo(loginInfo)
    }

    /**
     * Sets webAppLoaded first, so any pending startTimeout that expires later leaves the retry
     * button hidden.
     */
    override fun updateTimeOut() {
        webAppLoaded = true
        hideTimeOutButton()
    }


}
