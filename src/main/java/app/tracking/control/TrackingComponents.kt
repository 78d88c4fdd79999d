package app.tracking.control

import app.battery.BatteryStateReporter
import app.beacon.BleBeaconScanner
import app.geofence.GeofenceManager
import app.inject.EventProcessor
import app.injection.ForegroundServiceLauncher
import app.sensor.AccelerationTracker
import app.sensor.StepTracker
import app.sleep.SleepModule
import app.sleep.WakeUpModule
import app.state.ActivityState
import app.time.TimeController
import app.tracker.TrackerController
import app.tracking.di.ConnectivityTracker
import location.FusedLocationTracker
import tracker.activity.ActivityTransitionTracker
import tracker.work.BatteryCheckerWorkSpec
import tracker.work.EventBatchTransmitterWorkSpec
import tracker.work.LocationCheckerWorkSpec
import tracker.work.TrackerCheckerWorkSpec

/**
 * The parts that tracking runs, switched for each tracking state: awake, everything that senses;
 * asleep or dozing, only the activity transitions and the geofence that wake it; interrupted,
 * only the checks that bring it back; stopped, nothing.
 */
internal class TrackingComponents(
    private val foregroundServiceLauncher: ForegroundServiceLauncher,
    private val activityTransitionTracker: ActivityTransitionTracker,
    private val connectivityTracker: ConnectivityTracker,
    private val accelerationTracker: AccelerationTracker,
    private val fusedLocationTracker: FusedLocationTracker,
    private val bleBeaconScanner: BleBeaconScanner,
    private val geofenceManager: GeofenceManager,
    private val stepTracker: StepTracker,
    private val batteryStateReporter: BatteryStateReporter,
    private val eventBatchTransmitter: EventBatchTransmitterWorkSpec,
    private val trackerChecker: TrackerCheckerWorkSpec,
    private val locationChecker: LocationCheckerWorkSpec,
    private val batteryChecker: BatteryCheckerWorkSpec,
    private val wakeUpModule: WakeUpModule,
    private val sleepModule: SleepModule,
    private val timeController: TimeController,
    private val eventProcessor: EventProcessor,
    private val trackerController: TrackerController
) {
    fun apply(state: ActivityState) {
        when (state) {
            ActivityState.Stopped -> {
                stopSensing()
                activityTransitionTracker.stop()
                geofenceManager.stop()
                batteryStateReporter.stop()
                foregroundServiceLauncher.stop()
                listOf(trackerChecker, locationChecker, batteryChecker).forEach { it.cancel() }
                eventBatchTransmitter.schedule()
            }
            ActivityState.Awake -> {
                startRunning()
                geofenceManager.stop()
                fusedLocationTracker.start()
                accelerationTracker.start()
                stepTracker.start()
                bleBeaconScanner.start()
                connectivityTracker.start()
            }
            ActivityState.Asleep, ActivityState.Dozing -> {
                startRunning()
                stopSensing()
                stepTracker.start()
                geofenceManager.start()
            }
            ActivityState.Interrupted -> {
                stopSensing()
                activityTransitionTracker.stop()
                geofenceManager.stop()
                foregroundServiceLauncher.stop()
                trackerChecker.schedule()
            }
        }
    }

    private fun startRunning() {
        trackerController.getNotification()?.let { foregroundServiceLauncher.start(it) }
        activityTransitionTracker.start()
        batteryStateReporter.start()
        listOf(eventBatchTransmitter, trackerChecker, locationChecker, batteryChecker).forEach { it.schedule() }
    }

    private fun stopSensing() {
        fusedLocationTracker.stop()
        accelerationTracker.stop()
        stepTracker.stop()
        bleBeaconScanner.stop()
        connectivityTracker.stop()
    }
}
