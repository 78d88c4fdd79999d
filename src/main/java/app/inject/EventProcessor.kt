package app.inject

import app.coroutines.DispatcherProvider
import app.events.EventDispatcher
import app.json.JsonConverter
import app.repository.EventsRepository
import app.storage.EventRecord
import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/**
 * Takes the tracked events: each is written as JSON (its fields and its type under "type") into
 * an EventRecord of the event store, off the main thread.
 */
class EventProcessor(
    private val eventsRepository: EventsRepository,
    private val jsonConverter: JsonConverter,
    private val messenger: EventDispatcher,
    dispatchers: DispatcherProvider
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.ioDispatcher)

    /** Hands the event to the dispatcher's listener and stores it. */
    fun process(event: BaseEvent) {
        messenger.dispatch(event)
        submit(event)
    }

    /** Stores the event without telling the dispatcher. */
    fun submit(event: BaseEvent) {
        val record = toRecord(event)
        scope.launch { eventsRepository.insertEvent(record) }
    }

    private fun toRecord(event: BaseEvent): EventRecord {
        val format = jsonConverter.format
        val serializer = format.serializersModule.serializer(event.javaClass)
        val fields = format.encodeToJsonElement(serializer, event).jsonObject
        val payload = JsonObject(mapOf("type" to JsonPrimitive(serializer.descriptor.serialName)) + fields)
        return EventRecord(event.type.name, event.timestamp, payload.toString())
    }
}
