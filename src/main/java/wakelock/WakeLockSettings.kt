package wakelock

/**
 * How a wake lock is held: its tag and the longest time it is held.
 */
class WakeLockSettings(val tag: String, val timeoutMs: Long)
