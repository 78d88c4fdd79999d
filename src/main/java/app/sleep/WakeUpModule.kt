package app.sleep

import app.time.TimeController

/**
 * Wakes the tracking up after a movement (an activity transition) or a geofence exit: the
 * listener is told at once, at most once per [wakePauseMs]; [wakeDurationMs] is how long a wake
 * up holds before sleep may come again.
 */
class WakeUpModule(
    private val timeController: TimeController,
    private val wakeDurationMs: Long,
    private val wakePauseMs: Long
) {
    var listener: (() -> Unit)? = null
    private var lastWake = Long.MIN_VALUE / 2

    fun scheduleWakeUp(cause: Any) = wake()

    fun onGeofenceTrigger(cause: Any) = wake()

    /** True while the last wake up still holds. */
    fun isAwake(): Boolean = timeController.now() - lastWake < wakeDurationMs

    private fun wake() {
        val now = timeController.now()
        if (now - lastWake < wakePauseMs) return
        lastWake = now
        listener?.invoke()
    }
}
