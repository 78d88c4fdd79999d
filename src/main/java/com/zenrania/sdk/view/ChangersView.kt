package com.zenrania.sdk.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.PowerManager
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import app.color.Color2
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zenrania.sdk.BuildConfig
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.CameraImage
import com.zenrania.sdk.model.DebugInfo
import com.zenrania.sdk.model.InitData
import com.zenrania.sdk.model.MessageType
import com.zenrania.sdk.model.PermissionData
import com.zenrania.sdk.model.QrCode
import com.zenrania.sdk.model.TokenData
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.webapi.toShareBadgeMessage
import com.zenrania.sdk.webapi.toShareCodeMessage
import com.zenrania.sdk.webapi.toShareInviteCodeMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hosts the SDK's web app, written from its callers (WebActivity, changerssdk_activity_web). The
 * web app sends JSON messages {"type": MessageType key, "data": {...}} to the "ChangersSDK"
 * JavaScript interface; the answers go back through window.postMessage.
 */
@SuppressLint("SetJavaScriptEnabled")
class ChangersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface ChangersViewListener {
        fun createNotificationChannel()
        fun hideLoading()
        fun onCameraRequested(forQrCode: Boolean)
        fun onCloseWebApp()
        fun onError(message: String, code: Int)
        fun onNewLogs(log: String)
        fun onRequestPermissions(callback: (() -> Unit)?)
        fun onStoreReviewRequested()
        fun onTintStatusBar(color: Color2)
        fun onTokenExpired()
        fun requestPermissionCameraSettings()
        fun showErrorLogsBottomSheet()
        fun showLoading()
        fun updateDebugInfo()
        fun updateTimeOut()
    }

    var listener: ChangersViewListener? = null
    /**
     * Messages arrive on the JavaScript bridge's thread; they are handled on Main in this scope.
     */
    var scope: CoroutineScope? = null
    private val gson = Gson()
    private val prefs = Prefs(context)

    /**
     * Loads the web app from the base url of Changers' settings, dropping its cookies first when
     * Changers.clear() asked for it.
     */
    fun start() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        if (prefs.clearCookies) {
            CookieManager.getInstance().removeAllCookies(null)
            prefs.clearCookies = false
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                listener?.hideLoading()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(message: ConsoleMessage): Boolean {
                listener?.onNewLogs("${message.messageLevel()}: ${message.message()}")
                return true
            }
        }
        // The logs sheet opens on a long press; Changers.bottomSheetOpen is reset when it closes.
        setOnLongClickListener {
            if (!Changers.bottomSheetOpen) {
                Changers.bottomSheetOpen = true
                listener?.showErrorLogsBottomSheet()
            }
            false
        }
        addJavascriptInterface(this, "ChangersSDK")
        listener?.showLoading()
        loadUrl(Changers.baseUrl)
    }

    @JavascriptInterface
    fun postMessage(json: String) {
        scope?.launch(Dispatchers.Main) {
            try {
                onMessage(gson.fromJson(json, JsonObject::class.java))
            } catch (e: Exception) {
                Logger.e(TAG, "Cannot handle message $json", e)
            }
        }
    }

    private fun onMessage(message: JsonObject) {
        val data = message.getAsJsonObject("data") ?: JsonObject()
        val type = MessageType.from(message.get("type")?.asString)
        Logger.logIfDebug(TAG, "Message $type: $data")
        when (type) {
            MessageType.close -> listener?.onCloseWebApp()
            MessageType.error -> listener?.onError(data.get("message")?.asString ?: "", data.get("code")?.asInt ?: 0)
            MessageType.initRequest -> {
                listener?.updateTimeOut()
                sendInitData()
            }
            MessageType.permissionStatus -> messageWebOfPermissionStatus(context)
            MessageType.privacyPolicyAccepted -> prefs.privacyPolicyAccepted = true
            MessageType.requestPermission -> listener?.onRequestPermissions { messageWebOfPermissionStatus(context) }
            MessageType.statusBar -> listener?.onTintStatusBar(Color2.parse(data.get("color").asString))
            MessageType.tokenRequest -> post(TokenData(newToken = prefs.userToken.token))
            MessageType.requestNewToken -> listener?.onTokenExpired()
            MessageType.onboardingCompleted -> listener?.createNotificationChannel()
            MessageType.requestStoreReview -> listener?.onStoreReviewRequested()
            MessageType.requestQrCodeScanner -> listener?.onCameraRequested(true)
            MessageType.requestCameraImage -> listener?.onCameraRequested(false)
            MessageType.requestDebugInfo -> listener?.updateDebugInfo()
            MessageType.shareBadge -> data.asMap().toShareBadgeMessage().let { share(it.share_message, it.share_link) }
            MessageType.shareVoucherCode -> data.asMap().toShareCodeMessage().let { share(it.email?.body ?: it.voucherCode) }
            MessageType.shareReferral -> data.asMap().toShareInviteCodeMessage().let { share(it.emailData?.body, it.referralLink) }
            else -> Logger.logIfDebug(TAG, "Message not handled: $message")
        }
    }

    /**
     * Hands the texts, one a line, to the system's share sheet.
     */
    private fun share(vararg texts: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, texts.filterNotNull().joinToString("\n"))
        context.startActivity(Intent.createChooser(send, null))
    }

    /**
     * The stored deep link goes to the web app once, as the init data.
     */
    private fun sendInitData() {
        val deeplink = prefs.deeplinkUrl
        prefs.deeplinkUrl = ""
        post(
            InitData(
                token = prefs.userToken.token,
                solvaren = InitData.SolvaRenData(prefs.lastTrasmitted, prefs.lastEvent),
                headers = InitData.Headers(settings.userAgentString, Changers.appName, prefs.uuid),
                ppAccepted = prefs.privacyPolicyAccepted,
                env = BuildConfig.FLAVOR,
                data = if (deeplink.isBlank()) null else JsonPrimitive(deeplink),
                appName = Changers.appName,
                appVersion = Changers.appVersion,
                features = BuildConfig.FEATURES,
                permission = permissions(context)
            )
        )
    }

    private fun permissions(context: Context): List<Map<String, Boolean>> =
        (Changers.requiredPermissions() + Manifest.permission.CAMERA).map {
            mapOf(it to (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED))
        }

    private fun post(message: Any) {
        evaluateJavascript("window.postMessage(${gson.toJson(message)}, '*')", null)
    }

    fun messageWebOfPermissionStatus(context: Context) = post(PermissionData(permissions(context)))

    fun onPermissionResults(permissions: Array<out String>, grantResults: IntArray, activity: Activity) =
        messageWebOfPermissionStatus(activity)

    fun getBatteryOptimizationStatus(context: Context): Boolean =
        !(context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    fun submitDebugInfo(info: DebugInfo) = post(info)

    fun sendQrCode(url: String) = post(QrCode(url = url))

    fun returnImageAsBase64(image: String) = post(CameraImage(image = image, missing_camera_permission = false))

    fun cameraPermissionDenied() = post(CameraImage(image = null, missing_camera_permission = true))

    /**
     * Drops the web app's stored data, cookies and cache, so the next start begins afresh.
     */
    fun clearChangersData() {
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        clearCache(true)
    }

    private companion object {
        const val TAG = "ChangersView"
    }
}
