package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.factory2.EventDownsampling
import app.inject.EventProcessor
import app.time.TimeController
import de.solvaren.tracker.internal.core.events.batch.Acceleration

/**
 * Samples the accelerometer and turns each window of [windowSize] samples into one Acceleration
 * event.
 */
class AccelerationTracker(
    private val sensorManager: SensorManager,
    private val downsampling: EventDownsampling,
    private val eventProcessor: EventProcessor,
    private val timeController: TimeController,
    private val windowSize: Int
) : SensorEventListener {
    private val window = FloatArray(windowSize)
    private var count = 0
    private var started = false

    fun start() {
        if (started) return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        if (!started) return
        started = false
        sensorManager.unregisterListener(this)
        count = 0
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        window[count++] = Math.sqrt((x * x + y * y + z * z).toDouble()).toFloat()
        if (count == windowSize) {
            eventProcessor.process(Acceleration(timeController.now(), downsampling.downsample(window, count)))
            count = 0
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
