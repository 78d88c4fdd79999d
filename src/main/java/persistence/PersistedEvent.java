package persistence;

import m1.i_2;
import m1.o_2;

public abstract class PersistedEvent {
	/**
	 * Always builds a PersistedEventValue, which rejects a null context or event.
	 */
	public static PersistedEvent create(long id, o_2 transportContext, i_2 event) {
		return new PersistedEventValue(id, transportContext, event);
	}

	public abstract i_2 getEvent();

	public abstract long getId();

	public abstract o_2 getTransportContext();
}
