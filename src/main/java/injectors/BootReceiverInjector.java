package injectors;

import app.tracking.EventLogger;
import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiver;

/**
 * Stores the EventLogger in eventLogger, overwriting any earlier value.
 */
public abstract class BootReceiverInjector {

    public static void injectPreferences(BootAppUpdateReceiver instance, EventLogger preferences) {
        instance.eventLogger = preferences;
    }
}
