/*
 * Pairs an event with its type, read once at construction.
 */
package app.events

import de.solvaren.tracker.internal.core.events.BaseEvent

class EventMessage(
  val event: BaseEvent
) {
  private val type: BaseEvent.Type = event.type
}
