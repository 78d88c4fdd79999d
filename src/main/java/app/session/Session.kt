package app.session

import app.state.ActivityState
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/**
 * The tracker's stored settings and state, one property per stored value. TrackerPrefsImpl keeps
 * them in the shared preferences.
 */
interface Session {
    var accessToken: String?
    var deviceId: String?
    var encryptedDbPassphrase: String?
    var trackingState: ActivityState
    var isTrackingActive: Boolean
    var isWifiOnlyDataTransfer: Boolean
    var internalSettings: String?
    var eventBatchSequentialId: Long
    var eventBatchId: String?
    var currentLatitude: Double
    var currentLongitude: Double
    var interruptionReason: ToggleTracking.Reason
    var connectivityStatus: Connectivity.Status
    var isBatteryOptimizationsEnabled: Boolean?
    var isPowerSaveModeEnabled: Boolean?
    var activityTransitionTimeNano: Long
    var trackerCheckerWorkerVersion: Int
    var batteryCheckerWorkerVersion: Int
    var eventBatchTransmitterWorkerVersion: Int
    var locationCheckerWorkerVersion: Int
}
