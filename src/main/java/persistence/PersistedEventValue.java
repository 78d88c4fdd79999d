/*
 * Immutable value behind PersistedEvent.create. equals and hashCode use all three fields, so
 * values built from equal parts compare equal and hash alike.
 */
package persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

final class PersistedEventValue extends PersistedEvent {
	PersistedEventValue(long id, TransportContext transportContext, EventInternal event) {
		this.id = id;
		// The id is stored before the checks run, and the context is checked before the event, so
		// when both are null the message names transportContext.
		if (transportContext == null) {
			throw new NullPointerException("Null transportContext");
		} else {
			this.transportContext = transportContext;
			if (event == null) {
				throw new NullPointerException("Null event");
			} else {
				this.event = event;
			}
		}
	}

	@Override
	public EventInternal getEvent() {
		return event;
	}

	private final EventInternal event;

	@Override
	public long getId() {
		return id;
	}

	private final long id;

	@Override
	public TransportContext getTransportContext() {
		return transportContext;
	}

	private final TransportContext transportContext;

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (obj == this) {
			result = true;
		} else {
			fieldsMatch:
			{
				// Any PersistedEvent is compared through its getters, not only this class; null
				// fails instanceof and yields false.
				boolean isPersistedEvent = obj instanceof PersistedEvent;
				result = false;
				if (isPersistedEvent) {
					PersistedEvent other = (PersistedEvent) obj;
					if (id == other.getId() && transportContext.equals(other.getTransportContext()) && event.equals(other.getEvent())) {
						break fieldsMatch;
					}
				}

				return result;
			}

			result = true;
		}

		return result;
	}

	@Override
	public int hashCode() {
		// The long id is folded into an int by xoring its two halves before the fields are mixed
		// with 1000003; for id 0x100000005, 5 ^ 1 gives 4.
		return ((((int) (id ^ id >>> 32) ^ 1000003) * 1000003 ^ transportContext.hashCode()) * 1000003 ^ event.hashCode());
	}

	@Override
	public String toString() {
		return (new StringBuilder("PersistedEvent{id=")).append(id).append(", transportContext=").append(transportContext).append(", event=").append(event).append("}").toString();
	}
}
