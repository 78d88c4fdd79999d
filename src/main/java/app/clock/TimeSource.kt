package app.clock

import android.os.SystemClock

/**
 * The system clocks, one instance for the process.
 */
class TimeSource private constructor() {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    companion object {
        private val instance = TimeSource()

        @JvmStatic
        fun getInstance(): TimeSource = instance
    }
}
