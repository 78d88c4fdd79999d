/*
 * Backs a Long property with a preferences entry. Reads return defaultValue while the key is
 * absent, and each assignment is persisted through apply.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes

internal class LongPref(
    app: Application, @StringRes keyResId: Int, private val defaultValue: Long
) : PrefDelegate<Long>(
    app, keyResId
) {
    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): Long = prefs.getLong(key, defaultValue)


    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: Long
    ) {
        prefs.edit().putLong(key, value).apply()
    }
}
