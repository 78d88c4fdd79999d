/*
 * Builds Google Play services location clients bound to the Application context, and sensor-side
 * objects whose durations, pauses and sample sizes come from ActivityConstants.DEFAULT. The
 * providers keep no state. The filters and the collector take their TimeController from the
 * caller, so the caller decides whether they share one clock.
 */
package app.di2

import android.app.Application
import android.hardware.SensorManager
import app.factory2.EventDownsampling
import app.inject.EventProcessor
import app.sensor.AccelerationTracker
import app.sleep.SleepModule
import app.sleep.WakeUpModule
import app.state.StoreFactory
import app.time.TimeController
import app.tracker.ActivityConstants
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices

class LocationModule {
    fun provideActivityRecognitionClient(application: Application): ActivityRecognitionClient =
        ActivityRecognition.getClient(application)

    fun provideFusedLocationClient(application: Application): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)

    fun provideGeofencingClient(application: Application): GeofencingClient =
        LocationServices.getGeofencingClient(application)

    fun provideAccelerometerFilter(timeController: TimeController) =
        SleepModule(timeController, ActivityConstants.DEFAULT.sleepDurationMs, ActivityConstants.DEFAULT.sleepPauseMs)

    fun provideMagnetometerFilter(timeController: TimeController) =
        WakeUpModule(timeController, ActivityConstants.DEFAULT.wakeDurationMs, ActivityConstants.DEFAULT.wakePauseMs)

    fun provideSensorEventHandler() = StoreFactory()

    /**
     * The last argument is a sample count: window seconds divided by the sample period (1 / rate)
     * equals seconds times hertz. For example, 2 s at 4 Hz gives 2 / 0.25 = 8, and toInt() drops
     * any fractional part.
     */
    fun provideSensorDataCollector(
        sensorManager: SensorManager,
        eventDownsampling: EventDownsampling,
        eventProcessor: EventProcessor,
        timeController: TimeController
    ): AccelerationTracker =
        AccelerationTracker(sensorManager, eventDownsampling, eventProcessor, timeController,
            (ActivityConstants.DEFAULT.sampleWindowSeconds / (1.0 / ActivityConstants.DEFAULT.sampleRateHz)).toInt())
}
