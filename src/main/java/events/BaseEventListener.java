/*
 * Single-method listener that receives each BaseEvent passed to onEvent.
 */
package events;

import de.solvaren.tracker.internal.core.events.BaseEvent;

public interface BaseEventListener {

    void onEvent(BaseEvent event);
}
