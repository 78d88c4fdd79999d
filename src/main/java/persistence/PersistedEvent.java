/*
 * Describes a stored event by id, TransportContext and EventInternal; create returns a
 * PersistedEventValue, which rejects a null context or event with NullPointerException.
 */
package persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public abstract class PersistedEvent {
	public static PersistedEvent create(long id, TransportContext transportContext, EventInternal event) {
		return new PersistedEventValue(id, transportContext, event);
	}

	public abstract EventInternal getEvent();

	public abstract long getId();

	public abstract TransportContext getTransportContext();
}
