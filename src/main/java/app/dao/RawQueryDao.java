/*
 * Declares one suspend-style call that runs a caller-built SQLite query and yields an Integer.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import kotlin.coroutines.Continuation;

public interface RawQueryDao {
    Object executeQuery(SupportSQLiteQuery sqlQuery, Continuation<? super Integer> continuation);
}
