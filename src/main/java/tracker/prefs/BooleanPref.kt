/*
 * Backs a Boolean property with a preferences entry. Reads return defaultValue while the key is
 * absent, and each assignment is written through apply.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes

internal class BooleanPref(
    app: Application, @StringRes keyResId: Int, private val defaultValue: Boolean
) : PrefDelegate<Boolean>(
    app, keyResId
) {

    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ) = prefs.getBoolean(key, defaultValue)

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: Boolean
    ) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
