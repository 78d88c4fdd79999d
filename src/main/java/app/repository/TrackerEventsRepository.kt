package app.repository

import app.coroutines.DispatcherProvider
import app.database.DatabaseProvider
import app.storage.EventRecord
import kotlinx.coroutines.withContext

/**
 * The event store over the tracker's Room database, on the IO dispatcher.
 */
internal class TrackerEventsRepository(
    private val trackerDatabase: DatabaseProvider,
    private val contextProvider: DispatcherProvider
) : EventsRepository {

    override suspend fun insertEvent(event: EventRecord) {
        withContext(contextProvider.ioDispatcher) { trackerDatabase.cleaner.insertEvent(event) }
    }

    override suspend fun getEvents(maxTrackedAtMs: Long, limit: Int): List<EventRecord> =
        withContext(contextProvider.ioDispatcher) {
            trackerDatabase.cleaner.getEventsBeforeTime(maxTrackedAtMs, limit)
        }

    override suspend fun deleteEvents(events: List<EventRecord>) {
        withContext(contextProvider.ioDispatcher) { trackerDatabase.cleaner.deleteEvents(events) }
    }
}
