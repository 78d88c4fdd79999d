/*
 * Persists a ToggleTracking.Reason property as its enum constant name, and turns that text back
 * into a constant on each read.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

internal class InterruptionReasonPref(
    app: Application, @StringRes keyResId: Int, private val defaultValue: ToggleTracking.Reason
) : PrefDelegate<ToggleTracking.Reason?>(app, keyResId) {

    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): ToggleTracking.Reason {
        // A stored name that matches no constant, or an entry of another type, makes valueOf or
        // getString throw, and the read then yields defaultValue.
        return try {
            ToggleTracking.Reason.valueOf(prefs.getString(key, defaultValue.name) ?: defaultValue.name)
        } catch (e: Exception) {
            defaultValue
        }
    }

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: ToggleTracking.Reason?
    ) {
        // Assigning null clears the stored name, so later reads report defaultValue.
        prefs.edit().putString(key, value?.name).apply()
    }
}
