/*
 * Supplies the shared preferences file and the resolved key string to every typed delegate below.
 */
package tracker.prefs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import kotlin.properties.ReadWriteProperty

internal abstract class PrefDelegate<T>(
    private val app: Application, @StringRes private val keyResId: Int
) : ReadWriteProperty<Any, T> {

    /**
     * Opened lazily, so the file is only read on first property access. All delegates open the
     * same named file.
     */
    protected val prefs: SharedPreferences by lazy {
        app.getSharedPreferences("solvaren_tracker", Context.MODE_PRIVATE)
    }
    protected val key: String by lazy { app.getString(keyResId) }
}
