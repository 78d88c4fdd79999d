/*
 * Runs a caller-supplied SupportSQLiteQuery through Room's coroutine bridge and returns the first
 * column of the first row as an Integer. No transaction is opened; the cursor is closed in finally
 * even when reading throws.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class RoomRawQueryDao implements RawQueryDao {
    private final RoomDatabase database;

    public RoomRawQueryDao(RoomDatabase database) {
        this.database = database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // app.dao.RawQueryDao
    public Object executeQuery(final SupportSQLiteQuery sqlQuery, Continuation<? super Integer> continuation) {
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction is wrapped around the read; the cancellation signal lets Room
        // stop the query when the coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, createCancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() {
                // For a query such as SELECT COUNT(*) FROM event this yields the count as the
                // single cell read below.
                Cursor query = DBUtil.query(RoomRawQueryDao.this.database, sqlQuery, false, null);
                try {
                    // First column of the first row, or null when there is none.
                    if (query.moveToFirst() && !query.isNull(0)) {
                        return Integer.valueOf(query.getInt(0));
                    }
                    return null;
                } finally {
                    query.close();
                }
            }
        }, continuation);
    }
}
