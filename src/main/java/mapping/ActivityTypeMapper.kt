package mapping

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.DetectedActivity
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition

/**
 * Play services' activity and transition codes as the tracker's own.
 */
internal object ActivityTypeMapper {

    fun toActivity(activityType: Int): AndroidActivityTransition.Activity = when (activityType) {
        DetectedActivity.STILL -> AndroidActivityTransition.Activity.STILL
        DetectedActivity.WALKING -> AndroidActivityTransition.Activity.WALKING
        DetectedActivity.RUNNING -> AndroidActivityTransition.Activity.RUNNING
        DetectedActivity.ON_BICYCLE -> AndroidActivityTransition.Activity.ON_BICYCLE
        DetectedActivity.IN_VEHICLE -> AndroidActivityTransition.Activity.IN_VEHICLE
        else -> AndroidActivityTransition.Activity.UNKNOWN
    }

    fun toTransition(transitionType: Int): AndroidActivityTransition.Transition = when (transitionType) {
        ActivityTransition.ACTIVITY_TRANSITION_ENTER -> AndroidActivityTransition.Transition.ENTER
        ActivityTransition.ACTIVITY_TRANSITION_EXIT -> AndroidActivityTransition.Transition.EXIT
        else -> AndroidActivityTransition.Transition.UNKNOWN
    }
}
