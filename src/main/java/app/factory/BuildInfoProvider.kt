package app.factory

import android.os.Build

/**
 * The platform level that the tracker's calls depend on.
 */
class BuildInfoProvider {

    fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun isAtLeastS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /** PackageManager's ApplicationInfoFlags and PackageInfoFlags came with Android 13. */
    fun supportsInfoFlags(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
