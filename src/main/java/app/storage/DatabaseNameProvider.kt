package app.storage

import android.content.Context

/**
 * The file name of the tracker's database and its path in the app's database folder. It is
 * not the name of the earlier, unencrypted database, which DatabaseProvider deletes.
 */
object DatabaseNameProvider {
    private const val NAME = "solvaren_tracker_encrypted.db"

    @JvmStatic
    fun getName(context: Context): String = NAME

    @JvmStatic
    fun getDatabasePath(context: Context): String = context.getDatabasePath(NAME).absolutePath
}
