package app.timer

/**
 * Told by an AsyncTimer when its delay is over.
 */
interface ActivityListener {
    fun onTimeout()
}
