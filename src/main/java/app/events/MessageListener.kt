package app.events

/** Told of each event that the EventDispatcher dispatches. */
interface MessageListener {
    fun onMessage(message: EventMessage)
}
