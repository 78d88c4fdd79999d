/*
 * Abstract Room database type exposing accessors for an event-batch DAO and a raw-query DAO.
 */
package de.solvaren.tracker.internal.persistence.database

import androidx.room.RoomDatabase
import app.dao.EventDao
import app.dao.RawQueryDao

internal abstract class Database : RoomDatabase() {
    /** [EventDao] implementation  */
    abstract val eventBatchDao: EventDao

    /** [RawQueryDao] implementation  */
    abstract val trackingDao: RawQueryDao
}
