package app.device

import android.app.Application
import android.content.IntentFilter
import android.location.LocationManager
import components.ActivityComponents

/**
 * Registers the receiver that reacts to changes of the location mode (location services
 * turned on or off).
 */
class LocationReceiverRegistrar(
    private val application: Application,
    private val locationServiceReceiver: ActivityComponents
) {

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(LocationManager.MODE_CHANGED_ACTION)
        application.registerReceiver(locationServiceReceiver, filter)
    }

    private fun unregisterReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // Swallowing it lets the first reregister call succeed.
            application.unregisterReceiver(locationServiceReceiver)
        } catch (ex: Exception) {
            // The receiver was not registered.
        }
    }

    fun reregister() {
        // Unregistering first keeps repeated calls from registering the same receiver twice.
        unregisterReceiver()
        registerReceiver()
    }
}
