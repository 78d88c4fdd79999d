/*
 * Turns a topic and a free-text comment into a Debug event stamped with the time controller's
 * current time, then hands it to the event processor, with the topic sent by its enum name.
 */
package app.tracking

import app.inject.EventProcessor
import app.time.TimeController
import de.solvaren.tracker.internal.core.events.batch.Debug

class EventLogger (
    private val eventProcessor: EventProcessor,
    private val timeController: TimeController
) {
    fun logEvent(topic: EventTopic, comment: String) {
        val startEpoch = timeController.now()

        eventProcessor.process(
            Debug(startEpoch, topic.name, comment)
        )
    }

    enum class EventTopic {
        GEOFENCE,
        STATE,
        TRANSMISSION,
        BROADCAST,
        BATTERY,
        KILLING,
        FOREGROUND_SERVICE,
        LOCATION,
        BEACON
    }
}
