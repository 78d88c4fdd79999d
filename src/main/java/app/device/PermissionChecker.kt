package app.device

import android.Manifest.permission
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.factory.BuildInfoProvider

/**
 * Validates the permissions required by the tracker.
 */
class PermissionChecker(
    private val application: Application,
    private val buildManager: BuildInfoProvider
) {

    /**
     * Returns the list of location permissions required depending on the current running OS.
     *
     * @return List with the Location permissions to validate.
     */
    fun getRequiredPermissions(): List<String> {
        // The newest release is tested first. S devices also satisfy isAtLeastQ, so the S branch
        // must stay above the Q branch.
        return when {
            buildManager.isAtLeastS() -> {
                // S and above add ACCESS_COARSE_LOCATION to the Q set. Q adds activity recognition
                // and background location. Older releases need only fine location.
                getAllLocationPermissions()
            }
            buildManager.isAtLeastQ() -> {
                getBackgroundLocationPermissions()
            }
            else -> {
                getFineLocationPermissions()
            }
        }
    }

    /*
     * Tracker requires at least both ACCESS_FINE_LOCATION and ACCESS_BACKGROUND_LOCATION.
    */
    private fun getAllLocationPermissions() = listOf(
        permission.ACTIVITY_RECOGNITION,
        permission.ACCESS_FINE_LOCATION,
        permission.ACCESS_COARSE_LOCATION,
        permission.ACCESS_BACKGROUND_LOCATION
    )

    private fun getBackgroundLocationPermissions() = listOf(
        permission.ACTIVITY_RECOGNITION,
        permission.ACCESS_FINE_LOCATION,
        permission.ACCESS_BACKGROUND_LOCATION
    )

    private fun getFineLocationPermissions() = listOf(
        permission.ACCESS_FINE_LOCATION
    )

    /**
     * Returns validation status of the location permission requirements.
     *
     * @return The permissions that are not set as granted.
     */
    fun findMissingRequiredPermissions(): List<String> {
        // Missing permissions keep the order of the required list. An empty result means
        // everything is granted.
        val list = mutableListOf<String>()
        getRequiredPermissions().forEach { item: String ->
            if (isPermissionMissing(item)) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * Return true if the location requirements needed to start tracking are fulfilled.
     */
    fun hasRequiredPermissions(): Boolean {
        // Every permission is checked again on each call; nothing is cached.
        return findMissingRequiredPermissions().isEmpty()
    }

    /**
     * Check if the specific [permission] is not granted.
     */
    private fun isPermissionMissing(permission: String): Boolean {
        // Only PERMISSION_DENIED counts as missing.
        return ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_DENIED
    }

    /**
     * Return true if the required permissions for BLE scanning are met.
     */
    fun hasBluetoothPermissions(): Boolean {
        // This is empty-means-granted, the same rule as hasRequiredPermissions.
        return findMissingBluetoothPermissions().isEmpty()
    }

    /**
     * Returns the list of BLE permissions that are required in the context.
     * On Android S and above BLUETOOTH_SCAN is also required.
     */
    private fun getBluetoothPermissions(): List<String> {
        // BLUETOOTH and BLUETOOTH_ADMIN are checked on every release. BLUETOOTH_SCAN is added only
        // on S and above.
        return if (buildManager.isAtLeastS()) {
            listOf(
                permission.BLUETOOTH,
                permission.BLUETOOTH_ADMIN,
                permission.BLUETOOTH_SCAN
            )
        } else {
            listOf(permission.BLUETOOTH, permission.BLUETOOTH_ADMIN)
        }
    }

    /**
     * Returns validation status of the BLE permission requirements.
     *
     * @return The permissions that are not set as granted.
     */
    private fun findMissingBluetoothPermissions(): List<String> {
        val list = mutableListOf<String>()
        getBluetoothPermissions().forEach { item: String ->
            if (isPermissionMissing(item)) {
                list.add(item)
            }
        }
        return list
    }
}
