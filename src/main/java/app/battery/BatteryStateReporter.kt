/*
 * Reports battery and power-setting state and keeps receivers registered for power-save and
 * whitelist changes while started. start and refresh both run reportPowerSettings, which compares
 * live PowerState values with those cached in Session and posts an EventBus event. They then run
 * reportBatteryState, which submits Battery and DeviceSettings records to the EventProcessor. The
 * started flag makes refresh a no-op outside start/stop and keeps start from registering receivers
 * twice.
 */
package app.battery

import android.app.Application
import android.content.IntentFilter
import android.os.PowerManager
import app.device.PowerState
import milafen.inject.BatterySettingsChangedBusEvent
import org.greenrobot.eventbus.EventBus;
import app.inject.EventProcessor
import components.AppComponents
import components.FragmentComponents
import app.session.Session
import app.time.TimeController

internal class BatteryStateReporter constructor(
    private val application: Application,
    private val session: Session,
    private val eventBus: EventBus,
    private val eventProcessor: EventProcessor,
    private val batterySettingsManager: PowerState,
    private val powerSaveModeReceiver: FragmentComponents,
    private val batteryOptimizationsReceiver: AppComponents,
    private val batteryDataCollector: BatteryDataCollector,
    private val timeController: TimeController,
    private val batteryIntentFilter: IntentFilter
) {
    /**
     * Set by start and cleared by stop; it gates refresh and receiver registration.
     */
    private var started = false

    // Returns the new value only when a previous value was stored and differs from it
    private fun valueIfChanged(stored: Boolean?, value: Boolean) =
        if (stored != null && stored != value) value else null

    private fun reportBatteryState() {
        val trackedAtMs = timeController.now()
        // Registering a null receiver returns the current sticky broadcast matching the filter
        // without subscribing. If there is none, nothing is submitted, including DeviceSettings.
        val batteryState =
            application.registerReceiver(null, batteryIntentFilter)
                ?: return

        val battery = batteryDataCollector.readBattery(trackedAtMs, batteryState)
        val deviceSettings = batteryDataCollector.readDeviceSettings(trackedAtMs)

        eventProcessor.submit(battery)
        eventProcessor.submit(deviceSettings)
    }

    private fun reportPowerSettings() {
        val currentBatteryOptimized = batterySettingsManager.isBatteryOptimized()
        val currentPowerSaveMode = batterySettingsManager.isPowerSaveMode()

        // This comparison must happen before the session is overwritten below. For example, stored
        // true with current false yields false, while stored false with current false yields null.
        // A never-stored value yields null on the first report.
        val batteryOptimized =
            valueIfChanged(session.isBatteryOptimizationsEnabled, currentBatteryOptimized)
        val powerSaveMode = valueIfChanged(session.isPowerSaveModeEnabled, currentPowerSaveMode)

        val event = BatterySettingsChangedBusEvent(batteryOptimized, powerSaveMode)

        session.isBatteryOptimizationsEnabled = currentBatteryOptimized
        session.isPowerSaveModeEnabled = currentPowerSaveMode

        // The event is posted on every call, even when both fields are null.
        eventBus.post(event)
    }

    private fun registerWhitelistReceiver() {
        val filter = IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED")
        application.registerReceiver(batteryOptimizationsReceiver, filter)
    }

    private fun registerPowerSaveReceiver() {
        val filter = IntentFilter()
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        application.registerReceiver(powerSaveModeReceiver, filter)
    }

    private fun unregisterBatteryOptimizationsReceiver() {
        // unregisterReceiver throws for a receiver that is not registered. The exception is
        // swallowed so that a first start or a repeated stop does no harm.
        try {
            application.unregisterReceiver(batteryOptimizationsReceiver)
        } catch (ignore: Exception) {
        }
    }

    private fun unregisterPowerSaveReceiver() {
        try {
            application.unregisterReceiver(powerSaveModeReceiver)
        } catch (ignore: Exception) {
        }
    }

    fun refresh() {
        if (!started) {
            return
        }

        reportPowerSettings()
        reportBatteryState()
    }

    fun start() {
        // Reports run on every start call, even when already started; only registration is limited
        // to the first call.
        reportPowerSettings()
        reportBatteryState()

        if (started) {
            return
        }

        started = true
        // Unregister first so a receiver is never registered twice
        unregisterPowerSaveReceiver()
        registerPowerSaveReceiver()
        unregisterBatteryOptimizationsReceiver()
        registerWhitelistReceiver()
    }

    fun stop() {
        started = false
        // Session values are kept, so the first report after a later start compares against the
        // state cached before stop.
        unregisterPowerSaveReceiver()
        unregisterBatteryOptimizationsReceiver()
    }
}
