/*
 * Backs an Int property with a preferences entry. Reads return defaultValue until a value is
 * stored, and writes go through apply, which updates memory at once and disk later.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes

internal class IntPref(
        app: Application, @StringRes keyResId: Int, private val defaultValue: Int
) : PrefDelegate<Int>(
        app, keyResId
) {
    override fun getValue(
            thisRef: Any,
            property: kotlin.reflect.KProperty<*>
    ): Int = prefs.getInt(key, defaultValue)

    override fun setValue(
            thisRef: Any,
            property: kotlin.reflect.KProperty<*>,
            value: Int
    ) {
        prefs.edit().putInt(key, value).apply()
    }
}
