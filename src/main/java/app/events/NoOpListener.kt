/*
 * A listener that ignores every message; EventDispatcher uses it until setListener is called.
 */
package app.events

class NoOpListener : MessageListener {
  override fun onMessage(message: EventMessage) {
    // Do nothing
  }
}
