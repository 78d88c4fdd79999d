/*
 * Persists a Connectivity.Status property as its enum constant name, and rebuilds the constant
 * from that text on each read.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes
import de.solvaren.tracker.internal.core.events.batch.Connectivity

internal class ConnectivityStatusPref(
    app: Application, @StringRes keyResId: Int, private val defaultValue: Connectivity.Status
) : PrefDelegate<Connectivity.Status?>(app, keyResId) {

    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): Connectivity.Status {
        // Any failure falls back to defaultValue instead of throwing, for example a stored name
        // that matches no constant or an entry that is not a String.
        return try {
            Connectivity.Status.valueOf(prefs.getString(key, defaultValue.name) ?: defaultValue.name)
        } catch (e: Exception) {
            defaultValue
        }
    }

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: Connectivity.Status?
    ) {
        // Storing null clears the entry, so the next read returns defaultValue.
        prefs.edit().putString(key, value?.name).apply()
    }
}
