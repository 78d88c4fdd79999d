/*
 * Serves as the single process-wide entry point of the tracker SDK and forwards every public call
 * to a TrackerController. getInstance creates the instance lazily. initialize must run first: it
 * builds the dependency graph, hands the notification and callback to the controller, and only
 * then sets the initialized flag. Every other public method checks that flag first, throwing
 * IllegalStateException if it is unset, and then delegates unchanged. All overrides are
 * synchronized on the instance, so calls from different threads run one at a time.
 */
package app.tracker

import android.app.Activity
import android.app.Application
import android.app.Notification
import de.solvaren.tracker.SolvaRen
import app.di.App

internal class SolvaRenImpl private constructor() : SolvaRen() {
    
    companion object {
        @Volatile
        private var instance: SolvaRenImpl? = null
        
        /**
         * Double-checked locking: the volatile field makes a published instance visible to every
         * thread, and the second null check inside the synchronized block means two threads racing
         * on the first call still create only one SolvaRenImpl.
         */
        fun getInstance(): SolvaRenImpl {
            return instance ?: synchronized(this) {
                instance ?: SolvaRenImpl().also { instance = it }
            }
        }
    }
    
    private var initialized: Boolean = false
    /**
     * Nothing in this class assigns it. Because it is lateinit, reading it before assignment
     * throws UninitializedPropertyAccessException, so it is first read only after
     * initializeDependencies has run.
     */
    lateinit var executor: TrackerController
    
    private fun initializeDependencies(application: Application) {
        App.init(application)
        App.component().injectDeepLink(this)
    }
    
    /**
     * Rejects null with IllegalStateException. Both setUserToken and setInternalSettings call it,
     * so a null value for either fails with the same token message before reaching the controller.
     */
    private fun checkUserToken(token: String?) {
        if (token == null) {
            throw IllegalStateException(
                "User token can not be set to null")
        }
    }
    
    private fun checkInitialized() {
        check(initialized) {
            "The SDK must be initialized inside the Application's onCreate() method!"
        }
    }
    
    /**
     * The lock covers only handing the request to the controller. The clearing itself runs later
     * in the controller's coroutine, so this returns before onComplete is invoked.
     */
    @Synchronized
    override fun clearData(onComplete: () -> Unit) {
        checkInitialized()
        executor.clearData(onComplete)
    }
    
    @Synchronized
    override fun getDeniedRequiredPermissions(): List<String> {
        checkInitialized()
        return executor.getDeniedRequiredPermissions()
    }
    
    @Synchronized
    override fun getInternalSettings(): String? {
        checkInitialized()
        return executor.getInternalSettings()
    }
    @Synchronized
    override fun getNotification(): Notification? {
        checkInitialized()
        return executor.getNotification()
    }
    @Synchronized
    override fun getRequiredPermissions(): List<String> {
        checkInitialized()
        return executor.getRequiredPermissions()
    }
    
    @Synchronized
    override fun getUserToken(): String? {
        checkInitialized()
        return executor.getUserToken()
    }
    
    @Synchronized
    override fun getVersion(): String? {
        checkInitialized()
        return executor.getVersion()
    }
    
    @Synchronized
    override fun getWifiOnlyDataTransfer(): Boolean {
        checkInitialized()
        return executor.getWifiOnlyDataTransfer()
    }
    
    @Synchronized
    override fun hasRequiredLocationSettings(): Boolean {
        checkInitialized()
        return executor.hasRequiredLocationSettings()
    }
    
    @Synchronized
    override fun hasRequiredPermissions(): Boolean {
        checkInitialized()
        return executor.hasRequiredPermissions()
    }
    
    @Synchronized
    override fun initialize(
        application: Application,
        notification: Notification,
        callback: Callback
    ) {
        // A repeated call returns here without using its application, notification or callback, so
        // the values from the first successful call stay in effect.
        if (initialized) {
            return
        }
        
        initializeDependencies(application)
        
        executor.initialize(notification, callback)
        
        // Set only after both steps finish without throwing. If either throws, the flag stays
        // false, other methods keep failing checkInitialized, and a later initialize runs the
        // whole sequence again.
        initialized = true
    }
    
    @Synchronized
    override fun isBatteryOptimizationsEnabled(): Boolean {
        checkInitialized()
        return executor.isBatteryOptimizationsEnabled()
    }
    
    @Synchronized
    override fun isPowerSaveModeEnabled(): Boolean {
        checkInitialized()
        return executor.isPowerSaveModeEnabled()
    }
    
    @Synchronized
    override fun isTrackingActive(): Boolean {
        checkInitialized()
        return executor.isTrackingActive()
    }
    
    @Synchronized
    override fun requestRequiredLocationSettings(activity: Activity, requestCode: Int) {
        checkInitialized()
        executor.requestRequiredLocationSettings(activity, requestCode)
    }
    
    @Synchronized
    override fun setInternalSettings(settings: String?) {
        checkInitialized()
        checkUserToken(settings)
        executor.setInternalSettings(settings)
    }

    @Synchronized
    override fun setNotification(value: Notification) {
        checkInitialized()
        executor.setNotification(value)
    }

    @Synchronized
    override fun setUserToken(token: String?) {
        checkInitialized()
        checkUserToken(token)
        executor.setUserToken(token)
    }
    
    @Synchronized
    override fun setWifiOnlyDataTransfer(enabled: Boolean) {
        checkInitialized()
        executor.setWifiOnlyDataTransfer(enabled)
    }
    
    @Synchronized
    override fun start() {
        checkInitialized()
        executor.start()
    }
    
    @Synchronized
    override fun stop() {
        checkInitialized()
        executor.stop()
    }
}
