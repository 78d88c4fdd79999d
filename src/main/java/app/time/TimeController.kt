package app.time

import app.clock.TimeSource

/**
 * Wall-clock time in epoch milliseconds for the tracked events, read from one shared TimeSource.
 */
class TimeController(private val timeSource: TimeSource) {

    fun now(): Long = timeSource.currentTimeMillis()

    /**
     * Turns a time on the elapsed-realtime clock (milliseconds since boot) into epoch milliseconds.
     */
    fun elapsedToTimestamp(elapsedMillis: Long): Long =
        now() - (timeSource.elapsedRealtime() - elapsedMillis)
}
