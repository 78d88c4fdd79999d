package app.storage

import android.content.Context

/**
 * The file name of the tracker's database and its path in the app's database folder.
 */
object DatabaseNameProvider {
    private const val NAME = "solvaren_tracker.db"

    @JvmStatic
    fun getName(context: Context): String = NAME

    @JvmStatic
    fun getDatabasePath(context: Context): String = context.getDatabasePath(NAME).absolutePath
}
