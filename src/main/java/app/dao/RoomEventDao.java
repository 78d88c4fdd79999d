/*
 * Implements EventDao on Room by wrapping each EventDao method's work in a Callable that
 * CoroutinesRoom.execute runs for the caller's Continuation. Each of those Callables opens an
 * explicit transaction that commits only if setTransactionSuccessful is reached before
 * endTransaction, so an exception rolls back everything done inside it. The constructor builds
 * three statement adapters holding the SQL for inserting, deleting by id and clearing the table.
 * Each adapter's bind must fill the placeholders in the order its query lists them. Reads use a
 * pooled RoomSQLiteQuery that is released only after its cursor is closed.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.storage.EventRecord;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RoomEventDao implements EventDao {
    /**
     * Shared by all adapters and Callables; transactions are begun and ended on this same
     * database.
     */
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<EventRecord> deletionAdapter;
    /**
     * Reused statement that clears the table; callers must acquire it before use and release it
     * afterwards.
     */
    private final SharedSQLiteStatement deleteAllAdapter;
    private final EntityInsertionAdapter<EventRecord> insertionAdapter;

    public RoomEventDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventRecord>(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a record not yet saved is stored
                // without an explicit 0 id; OR ABORT makes a clash with an existing row fail the
                // statement.
                return "INSERT OR ABORT INTO `event` (`type`,`tracked_at_ms`,`payload`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            // Placeholders 1 to 4 are type, tracked_at_ms, payload and id, matching the column
            // list in the query above.
            public void bindEvent(SupportSQLiteStatement statement, EventRecord event) {
                // bindString does not accept null, so a null type or payload is bound with
                // bindNull instead.
                if (event.getType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, event.getType());
                }
                statement.bindLong(2, event.getTrackedAtMs());
                if (event.getPayload() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, event.getPayload());
                }
                statement.bindLong(4, event.getId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventRecord event) {
                // Room calls bind once per record, so a list insert reuses the same compiled
                // statement for each element.
                bindEvent(statement, event);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventRecord>(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Only the id identifies the row, so the other fields of the record passed in are
                // ignored.
                return "DELETE FROM `event` WHERE `id` = ?";
            }

            public void bindEvent(SupportSQLiteStatement statement, EventRecord value) {
                statement.bindLong(1, value.getId());
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, EventRecord event) {
                bindEvent(statement, event);
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM event";
            }
        };
    }

    /**
     * No type converters are needed because every column maps to a String or long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // app.dao.EventDao
    public Object getEventsBeforeTime(long maxTrackedAtMs, int limit, Continuation<? super List<EventRecord>> continuation) {
        // Oldest events first, at most limit rows with tracked_at_ms up to and including the bound
        // time; for events at 100, 200 and 300 with maxTrackedAtMs 250 and limit 1, only the event
        // at 100 comes back. SQLite treats a negative LIMIT as no limit.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM event WHERE tracked_at_ms <= ? ORDER BY tracked_at_ms ASC LIMIT ?", 2);
        acquire.bindLong(1, maxTrackedAtMs);
        acquire.bindLong(2, limit);
        // Lets Room cancel the running query when the calling coroutine is cancelled.
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // true asks Room to run the Callable as a transaction, matching the explicit begin and end
        // below.
        return CoroutinesRoom.execute(this.database, true, createCancellationSignal, new Callable() {
            @Override
            public List<EventRecord> call() {
                RoomEventDao.this.database.beginTransaction();
                try {
                    Cursor query = DBUtil.query(RoomEventDao.this.database, acquire, false, null);
                    try {
                        // Columns are found by name, so the order of SELECT * does not matter; a
                        // missing column throws instead of reading the wrong field.
                        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "type");
                        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "tracked_at_ms");
                        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "payload");
                        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "id");
                        // getCount sizes the list up front; an empty result yields an empty list,
                        // never null.
                        ArrayList arrayList = new ArrayList(query.getCount());
                        while (query.moveToNext()) {
                            // isNull checks keep SQL NULL as a Java null for the two text columns;
                            // the long columns are read directly.
                            arrayList.add(new EventRecord(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.getLong(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getLong(columnIndexOrThrow4)));
                        }
                        // Marked successful only after every row has been read, so a failure while
                        // mapping rolls back.
                        RoomEventDao.this.database.setTransactionSuccessful();
                        return arrayList;
                    } finally {
                        query.close();
                        // The pooled query is returned only after the cursor is closed, and must
                        // not be touched once released.
                        acquire.release();
                    }
                } finally {
                    RoomEventDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // app.dao.EventDao
    public Object insertEvent(final EventRecord event, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                RoomEventDao.this.database.beginTransaction();
                try {
                    // Returns the row id of the inserted row, which is the value a zero id was
                    // replaced by.
                    long insertAndReturnId = RoomEventDao.this.insertionAdapter.insertAndReturnId(event);
                    RoomEventDao.this.database.setTransactionSuccessful();
                    return Long.valueOf(insertAndReturnId);
                } finally {
                    RoomEventDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // app.dao.EventDao
    public Object insertEvents(final List<EventRecord> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                RoomEventDao.this.database.beginTransaction();
                try {
                    // All records go in under one transaction, so if any insert aborts none of the
                    // list is kept.
                    RoomEventDao.this.insertionAdapter.insert(list);
                    RoomEventDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomEventDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // app.dao.EventDao
    public Object deleteEvents(final List<EventRecord> list, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Integer call() {
                RoomEventDao.this.database.beginTransaction();
                try {
                    // Sums the rows removed across the list; a record whose id is no longer in the
                    // table adds 0, so three records with one already gone give 2.
                    int handleMultiple = RoomEventDao.this.deletionAdapter.handleMultiple(list);
                    RoomEventDao.this.database.setTransactionSuccessful();
                    return Integer.valueOf(handleMultiple);
                } finally {
                    RoomEventDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // app.dao.EventDao
    public Object deleteAllEvents(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired before the transaction starts and released in finally after it ends, so
                // the shared statement is handed back even when the delete throws.
                SupportSQLiteStatement acquire = RoomEventDao.this.deleteAllAdapter.acquire();
                RoomEventDao.this.database.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    RoomEventDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomEventDao.this.database.endTransaction();
                    RoomEventDao.this.deleteAllAdapter.release(acquire);
                }
            }
        }, continuation);
    }
}
