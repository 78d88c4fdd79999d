/*
 * Lets a Boolean preference also express "not set". A missing key reads as defaultValue, and
 * assigning null deletes the key.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes

internal class NullableBooleanPref(
    app: Application,
    @StringRes keyResId: Int,
    private val defaultValue: Boolean?
) : PrefDelegate<Boolean?>(
    app,
    keyResId
) {
    /**
     * contains is checked first because getBoolean alone cannot report absence. The false fallback
     * is never returned, because this branch runs only when the key exists.
     */
    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): Boolean? =
        if (prefs.contains(key)) prefs.getBoolean(key, false) else defaultValue

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: Boolean?
    ) {
        // A null value removes the key so that the default applies again
        prefs.edit().apply {
            if (value != null) {
                putBoolean(key, value)
            } else {
                remove(key)
            }
            apply()
        }
    }
}
