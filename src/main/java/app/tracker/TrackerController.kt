/*
 * Maps the public SDK surface onto internal managers, mostly as one-line delegations to settings,
 * permission, location, battery, identity and tracking-state components. initialize stores the
 * callback and then registers this object on the EventBus. From then on each subscribed bus event
 * is turned into its public event type and delivered to that callback on the main thread. The
 * tokenChanged flag links setUserToken to start, so a changed token leads to one on-demand
 * transmission at the next start. clearData runs its teardown on a coroutine scope bound to the
 * main dispatcher.
 */
package app.tracker

import android.app.Activity
import android.app.Notification
import android.util.Log
import milafen.inject.AutoStartBusEvent
import milafen.inject.AutoStopBusEvent
import milafen.inject.BatterySettingsChangedBusEvent
import milafen.inject.EventMessage
import milafen.inject.LocationBusEvent
import org.greenrobot.eventbus.EventBus;
import config.Configuration
import injectors.ConfigurationMessage
import app.coroutines.DispatcherProvider
import app.database.DatabaseProvider
import de.solvaren.tracker.AutoStartEvent
import de.solvaren.tracker.AutoStopEvent
import de.solvaren.tracker.BatteryOptimizationsChangedEvent
import de.solvaren.tracker.LocationEvent
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.PowerSaveModeChangedEvent
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import app.device.LocationReceiverRegistrar
import app.device.LocationSettingsManager
import app.device.PermissionChecker
import app.device.PowerState
import app.config.IdentityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.events.EventDispatcher
import app.notification.NotificationServiceManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import providers.TrackerSettings
import app.tracking.control.TrackingStateController
import tracker.work.EventBatchTransmitterWorkSpec
import tracker.work.OnDemandTransmitterScheduler

/**
 * Connects the public SDK calls to internal components. It also receives internal bus events and
 * passes each one on to the registered SolvaRen callback.
 */
internal class TrackerController(
    private val eventBatchTransmitterWorkManager: EventBatchTransmitterWorkSpec,
    private val onDemandTransmitterWorkManager: OnDemandTransmitterScheduler,
    private val notificationServiceManager: NotificationServiceManager,
    private val batterySettingsManager: PowerState,
    private val locationServiceReceiverManager: LocationReceiverRegistrar,
    private val locationServiceManager: LocationSettingsManager,
    private val permissionManager: PermissionChecker,
    private val stateController: TrackingStateController,
    private val trackerDatabase: DatabaseProvider,
    private val eventBus: EventBus,
    private val identifier: IdentityManager,
    private val messenger: EventDispatcher,
    private val settingsManager: TrackerSettings,
    contextProvider: DispatcherProvider
) {
    
    /**
     * SupervisorJob keeps a failed clearData launch from cancelling the scope, so later launches
     * still run. All work uses the provider's main dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + contextProvider.mainDispatcher)
    // Set when the user token changes; the next start() then requests an on-demand transmission.
    private var tokenChanged = false
    /**
     * Every subscriber method reads this. Because it is lateinit, it throws if an event is
     * delivered before initialize has stored it.
     */
    private lateinit var callback: SolvaRen.Callback
    
    fun getDeniedRequiredPermissions(): List<String> {
        return permissionManager.findMissingRequiredPermissions()
    }
    
    fun requestRequiredLocationSettings(activity: Activity, requestCode: Int) {
        locationServiceManager.checkSettings(activity, requestCode)
    }
    
    fun setNotification(value: Notification) {
        settingsManager.setNotification(value)
    }

    fun initialize(
        notification: Notification,
        callback: SolvaRen.Callback,
        configuration: Configuration? = null,
    ) {

        settingsManager.setNotification(notification)
        this.callback = callback
        // configuration defaults to null and SolvaRenImpl passes none, so a ConfigurationMessage
        // is dispatched only when a caller supplies a configuration.
        configuration?.let {
            messenger.dispatch(ConfigurationMessage(it))
        }
        notificationServiceManager.updateNotification(notification)
        // Registration comes after the callback assignment because from here on EventBus may
        // invoke the subscriber methods below, each of which reads callback.
        eventBus.register(this)
        stateController.initialize()
        locationServiceReceiverManager.reregister()
    }
    
    fun setInternalSettings(settings: String?) {
        settingsManager.setUserId(settings)
    }
    
    fun clearData(onComplete: () -> Unit) {
        // Steps run in order inside one coroutine: tracking stops and scheduled batch transmission
        // is cancelled before the database is cleared and vacuumed. onComplete is reached only if
        // no earlier step throws.
        coroutineScope.launch {
            stop()
            eventBatchTransmitterWorkManager.cancel()
            trackerDatabase.clearDatabase()
            trackerDatabase.vacuum()
            onComplete()
        }
    }
    
    fun setWifiOnlyDataTransfer(enabled: Boolean) {
        settingsManager.setEnabled(enabled)
    }
    
        fun setUserToken(token: String?) {
            // Equal values, including null against null, leave tokenChanged untouched, so setting
            // the same token again triggers no extra transmission. Example: with current token
            // "a", passing "a" returns here, while passing "b" stores it and sets the flag.
            if (getUserToken() == token) {
                return
            }
    
            identifier.setAccessToken(token)
            tokenChanged = true
        }


    fun hasRequiredLocationSettings() = locationServiceManager.isLocationEnabled()
    
    fun hasRequiredPermissions() = permissionManager.hasRequiredPermissions()
    
    fun getInternalSettings() = settingsManager.userId
    fun getNotification() = settingsManager.notification
    fun getRequiredPermissions() = permissionManager.getRequiredPermissions()
    fun getVersion() = identifier.buildUserAgent().sdkVersion
    
    fun getUserToken() = identifier.getAccessToken()
    
    fun getWifiOnlyDataTransfer() = settingsManager.isEnabled
    fun isBatteryOptimizationsEnabled() = batterySettingsManager.isBatteryOptimized()
    fun isPowerSaveModeEnabled() = batterySettingsManager.isPowerSaveMode()
    fun isTrackingActive() = stateController.isTrackingActive()
    
    fun start() {
        // A missing token only logs a warning; tracking is still activated.
        if (getUserToken() == null) {
            Log.w("SolvaRen", "The user token has not been specified.")
        }
        
        stateController.activateTracking(ToggleTracking.Reason.FORCE)
        
        // Consumes the flag: it is cleared after one enqueue, so a second start() without a new
        // token schedules nothing more.
        if (tokenChanged) {
            onDemandTransmitterWorkManager.enqueue(false, 1)
            
            tokenChanged = false
        }
    }
    
    fun stop() {
        stateController.deactivateTracking(ToggleTracking.Reason.FORCE)
    }
    
    /**
     * ThreadMode.MAIN makes EventBus run this and the other handlers on the Android main thread,
     * so callback.onEvent is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoStartTrackingEvent(autoStartBusEvent: AutoStartBusEvent) {
        val reason = autoStartBusEvent.reason
        val publicEvent = AutoStartEvent(reason)
        callback.onEvent(publicEvent)
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoStopTrackingEvent(autoStopBusEvent: AutoStopBusEvent) {
        val reason = autoStopBusEvent.reason
        val publicEvent = AutoStopEvent(reason)
        callback.onEvent(publicEvent)
    }

    /**
     * Each nullable field maps to its own public event, so one bus event yields zero, one or two
     * callbacks. Example: batteryOptimizationsEnabled=true and powerSaveModeEnabled=null produce
     * only BatteryOptimizationsChangedEvent(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatterySettingsChangedEvent(batterySettingsChangEvent: BatterySettingsChangedBusEvent) {
        val batteryOptimization = batterySettingsChangEvent.batteryOptimizationsEnabled
        if (batteryOptimization != null) {
            val publicEvent = BatteryOptimizationsChangedEvent(batteryOptimization)
            callback.onEvent(publicEvent)
        }

        val powerSaveMode = batterySettingsChangEvent.powerSaveModeEnabled
        if (powerSaveMode != null) {
            val publicEvent = PowerSaveModeChangedEvent(powerSaveMode)
            callback.onEvent(publicEvent)
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationEvent(locationEvent: LocationBusEvent) {
        val location = locationEvent.location
        val publicEvent = LocationEvent(location)
        callback.onEvent(publicEvent)
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransmittedEvent(transmissionEvent: EventMessage) {
        // The bus message already carries a public event, so it is forwarded without conversion.
        val publicEvent = transmissionEvent.event
        callback.onEvent(publicEvent)
    }
}
