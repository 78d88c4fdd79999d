/*
 * Declares suspend-style storage operations on event records: each method takes a Kotlin
 * Continuation for its result and returns an Object, covering insert, delete by record, delete all
 * and reading by tracked time.
 */
package app.dao;

import java.util.List;

import app.storage.EventRecord;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EventDao {
    Object deleteAllEvents(Continuation<? super Unit> continuation);

    Object deleteEvents(List<EventRecord> list, Continuation<? super Integer> continuation);

    Object getEventsBeforeTime(long maxTrackedAtMs, int limit, Continuation<? super List<EventRecord>> continuation);

    Object insertEvent(EventRecord event, Continuation<? super Long> continuation);

    Object insertEvents(List<EventRecord> list, Continuation<? super Unit> continuation);
}
