/*
 * Persists an ActivityState property as its integer code, but adjusts the value on read. A stored
 * Stopped is reported as Awake whenever the tracking-active flag in the same file is true, so this
 * state depends on that separate entry.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes
import app.state.ActivityState
import de.solvaren.tracker.R

internal class TrackingStatePref(
    private val app: Application,
    @StringRes keyResId: Int,
    private val defaultValue: ActivityState
) : PrefDelegate<ActivityState>(
    app, keyResId
) {

    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): ActivityState {
        // The tracking-active key is resolved here on every read, and a missing flag counts as
        // false.
        val trackingActive: Boolean = prefs.getBoolean(
            app.getString(R.string.solvaren_pref_tracking_active),
            false
        )
        // When no code is stored, the default's code is passed to fromCode.
        val state = ActivityState.fromCode(
            prefs.getInt(key, defaultValue.code)
        )
        // A stored stopped state while tracking is active is reported as awake
        return if (trackingActive && state == ActivityState.Stopped) ActivityState.Awake else state
    }

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: ActivityState
    ) {
        // Only the raw code is stored, and the Awake adjustment is never written back.
        prefs.edit().putInt(key, value.code).apply()
    }
}
