package app.device

import android.app.Application
import android.os.PowerManager

/**
 * Manager to validate the state of the power management.
 */
class PowerState(
    private val application: Application,
    private val powerManager: PowerManager
) {
    /**
     * Returns true if the application battery consumption is optimized, i.e. the application
     * is not ignoring battery optimizations.
     */
    fun isBatteryOptimized(): Boolean {
        // This is negated: it returns true while the package is still subject to battery
        // optimizations.
        return !powerManager.isIgnoringBatteryOptimizations(application.packageName)
    }

    /**
     * Return true if battery saver mode is enabled.
     */
    fun isPowerSaveMode(): Boolean {
        return powerManager.isPowerSaveMode
    }
}
