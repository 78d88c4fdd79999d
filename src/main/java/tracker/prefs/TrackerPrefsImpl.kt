/*
 * Implements Session as a set of delegated properties, each bound to its own string-resource key
 * in one shared preferences file. Every read and write goes straight to SharedPreferences, so
 * values persist across process restarts without extra save calls. The typed delegates handle
 * conversion: doubles are stored as bit patterns, enums as names, and nullable booleans use key
 * presence. They also fall back to the given defaults when nothing is stored. trackingState is
 * derived from isTrackingActive as well as from its own entry.
 */
package tracker.prefs

import android.app.Application
import app.session.Session
import app.state.ActivityState
import de.solvaren.tracker.R
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

internal class TrackerPrefsImpl(app: Application) : Session {
    /**
     * The three string credentials default to null, meaning not yet stored.
     */
    override var accessToken: String? by StringPref(app, R.string.solvaren_pref_access_token, null)
    override var deviceId: String? by StringPref(app, R.string.solvaren_pref_device_id, null)
    override var encryptedDbPassphrase: String? by StringPref(
        app,
        R.string.solvaren_pref_encrypted_db_passphrase,
        null
    )

    /**
     * The value read here can differ from the value stored. While isTrackingActive is true, a
     * stored Stopped is reported as Awake.
     */
    override var trackingState: ActivityState by TrackingStatePref(
        app,
        R.string.solvaren_pref_tracking_state_id,
        ActivityState.Stopped
    )

    /**
     * Shares its key with the check inside TrackingStatePref, so changing this flag changes what
     * trackingState returns.
     */
    override var isTrackingActive: Boolean by BooleanPref(
        app,
        R.string.solvaren_pref_tracking_active,
        false
    )

    override var isWifiOnlyDataTransfer: Boolean by BooleanPref(
        app,
        R.string.solvaren_pref_wifi_only_data_transfer,
        false
    )

    override var internalSettings: String? by StringPref(
        app,
        R.string.solvaren_pref_internal_settings,
        null
    )

    override var eventBatchSequentialId: Long by LongPref(
        app,
        R.string.solvaren_pref_event_batch_sequential_id,
        0
    )

    override var eventBatchId: String? by StringPref(
        app,
        R.string.solvaren_pref_event_batch_id,
        null
    )

    /**
     * Both coordinates default to 0.0 when no position has been stored.
     */
    override var currentLatitude: Double by DoublePref(
        app,
        R.string.solvaren_pref_current_latitude,
        0.0
    )

    override var currentLongitude: Double by DoublePref(
        app,
        R.string.solvaren_pref_current_longitude,
        0.0
    )


    /**
     * An absent or unreadable entry reads as UNKNOWN.
     */
    override var interruptionReason: ToggleTracking.Reason by InterruptionReasonPref(
        app,
        R.string.solvaren_pref_interruption_reason,
        ToggleTracking.Reason.UNKNOWN
    )

    /**
     * An absent or unreadable entry reads as OTHER.
     */
    override var connectivityStatus: Connectivity.Status by ConnectivityStatusPref(
        app,
        R.string.solvaren_pref_connectivity_status,
        Connectivity.Status.OTHER
    )

    /**
     * A null value means the flag has never been recorded. Assigning null removes the entry again.
     */
    override var isBatteryOptimizationsEnabled: Boolean? by NullableBooleanPref(
        app,
        R.string.solvaren_pref_battery_optimizations_enabled,
        null
    )

    override var isPowerSaveModeEnabled: Boolean? by NullableBooleanPref(
        app,
        R.string.solvaren_pref_power_save_mode_enabled,
        null
    )

    /**
     * Defaults to 0 until a transition time is stored.
     */
    override var activityTransitionTimeNano: Long by LongPref(
        app,
        R.string.solvaren_pref_activity_transition_time_nano,
        0
    )

    /**
     * Each worker version counter starts at 0 and keeps the last stored Int.
     */
    override var trackerCheckerWorkerVersion: Int by IntPref(
        app,
        R.string.solvaren_pref_tracker_checker_worker_version,
        0
    )

    override var batteryCheckerWorkerVersion: Int by IntPref(
        app,
        R.string.solvaren_pref_battery_checker_worker_version,
        0
    )

    override var eventBatchTransmitterWorkerVersion: Int by IntPref(
        app,
        R.string.solvaren_pref_event_batch_transmitter_worker_version,
        0
    )

    override var locationCheckerWorkerVersion: Int by IntPref(
        app,
        R.string.solvaren_pref_location_checker_worker_version,
        0
    )
}
