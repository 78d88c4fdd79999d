package app.device

import android.app.Activity
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import androidx.core.location.LocationManagerCompat
import app.tracker.ActivityConstants
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

/**
 * Utility to handle the location settings and warn the user if functionality will be disabled.
 *
 * This is done by checking the current geolocation settings and showing a dialog.
 */
class LocationSettingsManager(
    private val locationManager: LocationManager,
    private val settingsClientProvider: SettingsClientProvider
) {

    /**
     * Create a settings request with a high accuracy location request to validate if the
     * settings are correct.
     */
    private fun buildSettingsRequest() : LocationSettingsRequest {
        // The device settings are checked against high accuracy at the tracker's location update
        // interval.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            ActivityConstants.LOCATION_UPDATE_INTERVAL_MS
        ).build()

        // setAlwaysShow(true) requests the resolution dialog whenever the settings fall short of
        // this request.
        return LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()
    }

    /**
     * Handles a failure of the location settings check.
     */
    private fun handleResolutionError(
        activity: Activity,
        exception: Exception,
        requestCode: Int
    ) {
         // The exception is cast to ApiException. Status codes other than the two below are
         // ignored.
         when ((exception as ApiException).statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                startResolution(activity, exception, requestCode)
            // No dialog can resolve this case, so only a log entry is written.
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                Log.e("TrackerSdk", "Settings change unavailable")
        }
    }

    /**
     * Show the dialog to the user for handling the resolution.
     */
    private fun startResolution(
        activity: Activity,
        exception: Exception,
        requestCode: Int
    ) {
        try {
            // A RESOLUTION_REQUIRED failure carries a ResolvableApiException that can launch the
            // settings dialog.
            val resolvable = exception as ResolvableApiException
            // The user's answer comes back to the activity's result callback under requestCode.
            resolvable.startResolutionForResult(
                activity,
                requestCode)
        } catch (ex: IntentSender.SendIntentException) {
            // A failed launch is logged and not rethrown.
            Log.e("TrackerSdk", Log.getStackTraceString(ex))
        }
    }

    /**
     * Asynchronously check if the settings are right and show a dialog if not.
     */
    fun checkSettings(activity: Activity, requestCode: Int) {
        val settingsRequest = buildSettingsRequest()
        val settingsClient = settingsClientProvider.getSettingsClient(activity)
        val task: Task<LocationSettingsResponse> = settingsClient.checkLocationSettings(settingsRequest)

        // Only failures are handled. A successful check means the settings already fit, so nothing
        // happens.
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                handleResolutionError(activity, exception, requestCode)
            }
        })
    }

    /**
     * Returns true if location is enabled on the device.
     */
    fun isLocationEnabled() : Boolean {
        // This checks the device-wide location switch, not a single provider.
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
