package persistence;

import java.io.Closeable;

import m1.i_2;
import m1.o_2;

/**
 * Closeable, so callers must close it. Pending events and next call times are kept per o_2
 * context.
 */
public interface EventStore extends Closeable {
	public abstract int count();

	public abstract void deleteEvents(Iterable events);

	public abstract boolean hasPendingEvents(o_2 context);

	public abstract Iterable loadActiveContexts();

	public abstract long getNextCallTime(o_2 context);

	public abstract void setNextCallTime(o_2 context, long nextCallTime);

	public abstract PersistedEvent persist(o_2 context, i_2 event);

	public abstract void recordFailures(Iterable events);

	public abstract Iterable loadBatch(o_2 context);
}
