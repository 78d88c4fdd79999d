package app.device

import app.tracking.EventLogger
import app.tracking.control.TrackingStateController
import dagger.Lazy
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import app.session.Session

/**
 * Object that handles the start/stop of the tracking. Check if the required permissions and
 * checks are met and forwards the updates to the correct object.
 */
class TrackingStarter(
    private val permissionManager: PermissionChecker,
    private val locationServiceManager: LocationSettingsManager,
    private val lazyStateController: Lazy<*>,
    private val session: Session,
    private val debugger: EventLogger
) {
    /**
     * Try to update the tracking and return the result.
     */
    fun updateTracking(): Boolean {
        // Without an active session nothing changes and false is returned.
        if (!session.isTrackingActive) {
            return false;
        }

        var result = false
        // The cast throws ClassCastException if the organizer yields any other type.
        val stateController = lazyStateController.get() as TrackingStateController

        // Permissions are checked before location services. If both are missing, the reason is
        // PERMISSION and only that event is logged.
        if (!permissionManager.hasRequiredPermissions()) {
            stateController.interruptTracking(ToggleTracking.Reason.PERMISSION)
            debugger.logEvent(EventLogger.EventTopic.LOCATION, "Some permissions are not granted")
        } else if (!locationServiceManager.isLocationEnabled()) {
            stateController.interruptTracking(ToggleTracking.Reason.LOCATION_SERVICE)
            debugger.logEvent(EventLogger.EventTopic.LOCATION, "Location services turned off")
        } else {
            // This is the only branch that returns true. It passes on the session's own reason.
            stateController.resumeTracking(session.interruptionReason)
            result = true
        }

        return result
    }

    companion object
}
