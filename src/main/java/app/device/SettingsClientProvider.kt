package app.device

import android.app.Activity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient

/**
 * Provides the location [SettingsClient] for an activity.
 */
class SettingsClientProvider {

    /**
     * A new client is obtained on each call, tied to the given activity.
     */
    fun getSettingsClient(activity: Activity) : SettingsClient =
        LocationServices.getSettingsClient(activity)
}
