package app.sleep

import app.time.TimeController

/**
 * Wakes the tracking up after a movement (an activity transition, a step) or a geofence exit:
 * the listener is told at once, at most once per [wakePauseMs]. How long the tracking then stays
 * awake is SleepModule's to tell, so [wakeDurationMs] is not read here.
 */
class WakeUpModule(
    private val timeController: TimeController,
    wakeDurationMs: Long,
    private val wakePauseMs: Long
) {
    var listener: (() -> Unit)? = null
    private var lastWake = Long.MIN_VALUE / 2

    fun scheduleWakeUp(cause: Any) = wake()

    fun onGeofenceTrigger(cause: Any) = wake()

    private fun wake() {
        val now = timeController.now()
        if (now - lastWake < wakePauseMs) return
        lastWake = now
        listener?.invoke()
    }
}
