package wakelock

import android.os.PowerManager

/**
 * The partial wake lock that keeps the CPU on while the tracking runs in the foreground.
 */
class AppConfig(private val powerManager: PowerManager) {
    private var wakeLock: PowerManager.WakeLock? = null

    @Synchronized
    fun acquire(settings: WakeLockSettings) {
        release()
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, settings.tag).apply {
            setReferenceCounted(false)
            acquire(settings.timeoutMs)
        }
    }

    @Synchronized
    fun release() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
