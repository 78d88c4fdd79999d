/*
 * Static setters that write a PowerState, an EventLogger or a BatteryStateReporter into the fields
 * of a FragmentComponents instance. Each call overwrites any earlier value, with no null check.
 */
package injectors;

import app.battery.BatteryStateReporter;
import components.FragmentComponents;
import app.device.PowerState;
import app.tracking.EventLogger;

public abstract class FragmentInjector {

    public static void injectRepository(FragmentComponents instance, PowerState repository) {
        instance.powerState = repository;
    }

    public static void injectPreferences(FragmentComponents instance, EventLogger preferences) {
        instance.eventLogger = preferences;
    }

    public static void injectLogger(FragmentComponents instance, BatteryStateReporter logger) {
        instance.batteryStateReporter = logger;
    }
}
