package app.storage

/**
 * One row of the event table: the event type, when it was tracked and its encoded payload. An id
 * of 0 lets SQLite assign the next one on insert.
 */
data class EventRecord(
    val type: String,
    val trackedAtMs: Long,
    val payload: String,
    val id: Long = 0,
)
