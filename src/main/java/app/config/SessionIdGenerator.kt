package app.config

import app.session.Session
import java.util.UUID

/**
 * Generates random UUID identifiers and manages the persisted
 * identifier and counter.
 */
class SessionIdGenerator(
  private val session: Session,
) {

  /** Returns the currently persisted session identifier, or generates one. */
  val storedId: String
    get() = session.eventBatchId ?: generateAndStoreId()

  /** The current session counter value. */
  val counter: Long
    get() = session.eventBatchSequentialId

  /** Increments and returns the counter. */
  fun nextCounter(): Long {
    // At Long.MAX_VALUE the increment wraps to Long.MIN_VALUE.
    val next = counter + 1L
    session.eventBatchSequentialId = next
    return next
  }

  fun generateAndStoreId(): String {
    val id = generateUuid()
    // Overwrites any previously stored session id.
    session.eventBatchId = id
    return id
  }

  /**
   * Produces a random version 4 UUID: 36 characters, with hyphens.
   */
  internal fun generateUuid(): String = UUID.randomUUID().toString()
}
