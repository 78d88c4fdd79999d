/*
 * Reports SDK, app and device metadata through the ConfigSource overrides and keeps a persisted
 * device identifier in the session. The SDK version, build number, platform, OS release, package
 * name and the manufacturer-plus-model string are captured once at construction. The app label,
 * version name and version code are queried from the PackageManager on each call. The identifier
 * is read from the session, and a new one is generated through the id generator when none is
 * stored or when clear is called.
 */
package app.config

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import app.factory.BuildInfoProvider
import app.session.Session

/**
 * Supplies SDK, app and device metadata together with the persisted
 * user identifier, which is generated on first use.
 */
class DeviceInfo(
    private val application: Application,
    private val packageManager: PackageManager,
    private val buildManager: BuildInfoProvider,
    private val session: Session,
    private val idGenerator: SessionIdGenerator,
) : ConfigSource {

    companion object {
        /** SDK version string. */
        private const val SDK_VERSION = "7.1.7"

        /** SDK build number. */
        private const val SDK_BUILD_NUMBER = 230_070_107L
    }

    private val mHardcodedSdkVersion: String = SDK_VERSION
    private val mHardcodedSdkBuildNumber: Long = SDK_BUILD_NUMBER
    private val mPlatform: String = "android"
    private val mOsVersion: String = Build.VERSION.RELEASE
    private val mProjectId: String = application.packageName
    private val mDeviceModel: String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Writes the new UUID to session.deviceId before returning it, so later getToken calls return
     * the same value.
     */
    private fun createSessionId(): String {
        val id = idGenerator.generateUuid()
        session.deviceId = id
        return id
    }


    /**
     * On the first call with nothing stored, this creates and persists an identifier; later calls
     * return that stored value.
     */
    override fun getToken(): String {
        val stored = session.deviceId
        return stored ?: createSessionId()
    }

    override fun getUserId(): String = loadAppName()


    /**
     * Replaces the stored identifier with a fresh UUID instead of nulling it, so the next getToken
     * returns the new value.
     */
    override fun clear() {
        createSessionId()
    }


    override fun getLocale(): String = mProjectId


    override fun getRegion(): String = mOsVersion


    override fun getDeviceId(): String = loadAppVersionName()


    override fun getExpiry(): Long = loadAppVersionCode()


    override fun getAppVersion(): String = mHardcodedSdkVersion


    override fun getStartTime(): Long = mHardcodedSdkBuildNumber

    override fun getEndpoint(): String = mDeviceModel

    override fun getSecret(): String = mPlatform

    /**
     * If the package lookup fails, the label falls back to "unknown".
     */
    private fun loadAppName(): String = try {
        val info = queryApplicationInfo(packageManager)
        packageManager.getApplicationLabel(info).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        "unknown"
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private fun loadAppVersionCode(): Long = try {
        val packageInfo = queryPackageInfo(packageManager)
        PackageInfoCompat.getLongVersionCode(packageInfo)
    } catch (e: PackageManager.NameNotFoundException) {
        0L
    }

    private fun loadAppVersionName(): String = try {
        val pkg = queryPackageInfo(packageManager)
        // A null versionName and a failed lookup both yield "unknown".
        pkg.versionName ?: "unknown"
    } catch (e: PackageManager.NameNotFoundException) {
        "unknown"
    }

    /**
     * Picks the ApplicationInfoFlags overload when supportsInfoFlags is true and the int overload
     * otherwise, with no flags set in either case.
     */
    private fun queryApplicationInfo(pm: PackageManager): ApplicationInfo {
        return if (buildManager.supportsInfoFlags()) {
            val flags = PackageManager.ApplicationInfoFlags.of(0L)
            pm.getApplicationInfo(application.packageName, flags)
        } else {
            pm.getApplicationInfo(application.packageName, 0)
        }
    }

    private fun queryPackageInfo(pm: PackageManager): PackageInfo {
        val pkgName = application.packageName
        // The branch mirrors queryApplicationInfo, using PackageInfoFlags with no flags set.
        return if (buildManager.supportsInfoFlags()) {
            val flags = PackageManager.PackageInfoFlags.of(0L)
            pm.getPackageInfo(pkgName, flags)
        } else {
            pm.getPackageInfo(pkgName, 0)
        }
    }
}
