package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.device.PowerState
import app.events.EventDispatcher
import app.factory.BuildInfoProvider
import app.sleep.WakeUpModule
import app.time.TimeController
import de.solvaren.tracker.internal.core.events.BaseEvent

/**
 * Counts the steps of the step detector: a step wakes the tracking up, and each step goes to the
 * event dispatcher as a Step event. Off while the power save mode is on.
 */
class StepTracker(
    private val sensorManager: SensorManager,
    private val timeController: TimeController,
    private val wakeUpModule: WakeUpModule,
    private val powerState: PowerState,
    buildManager: BuildInfoProvider,
    private val messenger: EventDispatcher
) : SensorEventListener {
    private var started = false

    fun start() {
        if (started || powerState.isPowerSaveMode()) return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) ?: return
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        if (!started) return
        started = false
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val step = StepEvent(timeController.now())
        messenger.dispatch(step)
        wakeUpModule.scheduleWakeUp(step)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    private class StepEvent(override val timestamp: Long) : BaseEvent {
        override val type = BaseEvent.Type.Step
        override val attributes: Map<String, Any?> = emptyMap()
    }
}
