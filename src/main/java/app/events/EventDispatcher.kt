/*
 * Wraps each dispatched event in an EventMessage and passes it to the current listener while
 * holding this instance's lock.
 */
package app.events

import de.solvaren.tracker.internal.core.events.BaseEvent

class EventDispatcher {
  /**
   * Starts as a no-op, so events dispatched before setListener are dropped.
   */
  private var listener: MessageListener = NoOpListener()

  fun dispatch(event: BaseEvent) {
    synchronized(this) {
      EventMessage(event).apply(listener::onMessage)
    }
  }

  fun setListener(listener: MessageListener) {
    this.listener = listener
  }
}
