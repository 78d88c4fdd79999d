package app.timer

/**
 * Told by an AsyncTimer when its delay is over. Each listener takes the call it names.
 */
interface ActivityListener {
    fun onTimeout() {}

    fun onTick() {}

    fun resume() {}
}
