package bus

import com.google.android.gms.location.ActivityTransitionResult

/** The activity transitions that the receiver got, on the tracker's bus. */
class ActivityTransitionResultEvent(val result: ActivityTransitionResult)
