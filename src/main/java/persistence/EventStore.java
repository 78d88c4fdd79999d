package persistence;

import java.io.Closeable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Closeable, so callers must close it. Pending events and next call times are kept per TransportContext
 * context.
 */
public interface EventStore extends Closeable {
	public abstract int count();

	public abstract void deleteEvents(Iterable events);

	public abstract boolean hasPendingEvents(TransportContext context);

	public abstract Iterable loadActiveContexts();

	public abstract long getNextCallTime(TransportContext context);

	public abstract void setNextCallTime(TransportContext context, long nextCallTime);

	public abstract PersistedEvent persist(TransportContext context, EventInternal event);

	public abstract void recordFailures(Iterable events);

	public abstract Iterable loadBatch(TransportContext context);
}
