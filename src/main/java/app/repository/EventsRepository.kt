package app.repository

import app.storage.EventRecord

/**
 * The event store: the tracked events waiting for upload.
 */
interface EventsRepository {

    suspend fun insertEvent(event: EventRecord)

    /** At most [limit] events tracked before [maxTrackedAtMs], oldest first. */
    suspend fun getEvents(maxTrackedAtMs: Long, limit: Int): List<EventRecord>

    suspend fun deleteEvents(events: List<EventRecord>)
}
