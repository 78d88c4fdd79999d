/*
 * Backs a nullable String property. An absent key reads as defaultValue, and writing null removes
 * the entry, so the default applies again.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes

internal class StringPref(
    app: Application,
    @StringRes keyResId: Int,
    private val defaultValue: String?
) : PrefDelegate<String?>(
    app,
    keyResId
) {

    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): String? = prefs.getString(key, defaultValue)

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: String?
    ) {
        prefs.edit().putString(key, value).apply()
    }
}
