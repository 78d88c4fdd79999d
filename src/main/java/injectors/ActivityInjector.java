/*
 * Provides static setters that store a PowerState, a TrackingStarter, an EventLogger or a
 * BatteryStateReporter in the matching field of an ActivityComponents instance. Each call
 * overwrites that field, and nothing checks for null, so a null argument is stored as is.
 */
package injectors;

import app.battery.BatteryStateReporter;
import components.ActivityComponents;
import app.device.PowerState;
import app.device.TrackingStarter;
import app.tracking.EventLogger;

public abstract class ActivityInjector {

    public static void injectRepository(ActivityComponents instance, PowerState repository) {
        instance.powerState = repository;
    }

    public static void injectListener(ActivityComponents instance, TrackingStarter listener) {
        instance.listener = listener;
    }

    public static void injectPreferences(ActivityComponents instance, EventLogger preferences) {
        instance.eventLogger = preferences;
    }

    public static void injectLogger(ActivityComponents instance, BatteryStateReporter logger) {
        instance.batteryStateReporter = logger;
    }
}
