/*
 * Persists a Double property by storing its raw IEEE 754 bit pattern as a Long, because
 * SharedPreferences has no double type.
 */
package tracker.prefs

import android.app.Application
import androidx.annotation.StringRes

internal class DoublePref(
    app: Application,
    @StringRes keyResId: Int,
    private val defaultValue: Double
) : PrefDelegate<Double>(
    app,
    keyResId
) {
    /**
     * The default is encoded to bits too, so an absent key decodes back to exactly defaultValue,
     * for example 0.0 from bits 0L.
     */
    override fun getValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>
    ): Double =
        Double.fromBits(
            prefs.getLong(key, defaultValue.toRawBits())
        )

    override fun setValue(
        thisRef: Any,
        property: kotlin.reflect.KProperty<*>,
        value: Double
    ) {
        prefs.edit().putLong(key, value.toRawBits()).apply()
    }
}
