/*
 * Builds battery and device-settings snapshots for event batches. readBattery decodes a battery
 * status Intent from the caller into a Battery record through the private level, charging and plug
 * helpers. readDeviceSettings takes no Intent and instead queries PowerState, PermissionChecker
 * and the Bluetooth system service at call time. Both methods stamp their result with the caller's
 * timestamp and keep no state between calls.
 */
package app.battery

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import app.device.PermissionChecker
import app.device.PowerState
import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.DeviceSettings

internal class BatteryDataCollector constructor(
    private val application: Application,
    private val batterySettingsManager: PowerState,
    private val permissionManager: PermissionChecker
) {
    /**
     * Returns level divided by scale as a float, so level 45 with scale 100 gives 0.45. Float
     * division means a zero scale yields Infinity or NaN rather than throwing.
     */
    private fun getBatteryLevelFraction(batteryState: Intent): Float {
        val level = batteryState.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryState.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return level.toFloat() / scale
    }

    private fun isBluetoothEnabled(): Boolean {
        val manager =
            application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter
        // A device without a Bluetooth adapter reports a null adapter here, which is treated as
        // disabled.
        return adapter?.isEnabled ?: false
    }

    private fun getChargeType(batteryState: Intent): Battery.ChargeType {
        val chargePlug = batteryState.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        val usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
        val acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC

        // The plug constants are distinct values, so at most one branch can match. An absent extra
        // (-1) or 0 for unplugged falls through to NONE.
        val chargeType = when {
            acCharge -> Battery.ChargeType.AC
            usbCharge -> Battery.ChargeType.USB
            chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS -> Battery.ChargeType.WIRELESS
            else -> Battery.ChargeType.NONE
        }

        return chargeType
    }

    private fun isCharging(batteryState: Intent): Boolean {
        val status = batteryState.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A FULL status counts as charging along with CHARGING. Every other status, or a missing
        // extra (-1), gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    fun readBattery(trackedAtMs: Long, batteryState: Intent): Battery {
        val batteryLevel = getBatteryLevelFraction(batteryState)
        val isCharging = isCharging(batteryState)
        val chargeType = getChargeType(batteryState)
        // This is the raw integer from the Intent, in tenths of a degree Celsius, or -1 if the
        // extra is absent.
        val temperature = batteryState.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)

        return Battery(
            trackedAtMs,
            batteryLevel,
            isCharging,
            chargeType,
            temperature
        )
    }

    fun readDeviceSettings(trackedAtMs: Long): DeviceSettings {
        val batteryOptimized = batterySettingsManager.isBatteryOptimized()
        val powerSaveMode = batterySettingsManager.isPowerSaveMode()
        val bluetoothPermissions = permissionManager.hasBluetoothPermissions()
        val bluetoothEnabled = isBluetoothEnabled()

        return DeviceSettings(
            trackedAtMs,
            batteryOptimized,
            powerSaveMode,
            bluetoothPermissions,
            bluetoothEnabled
        )
    }
}
