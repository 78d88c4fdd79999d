/*
 * Static setters that write a PowerState, an EventLogger or a BatteryStateReporter into the fields
 * of an AppComponents instance. Each call replaces any earlier value, and none checks for null.
 */
package injectors;

import app.battery.BatteryStateReporter;
import components.AppComponents;
import app.device.PowerState;
import app.tracking.EventLogger;

public abstract class AppComponentInjector {

    public static void injectRepository(AppComponents instance, PowerState repository) {
        instance.powerState = repository;
    }

    public static void injectPreferences(AppComponents instance, EventLogger preferences) {
        instance.eventLogger = preferences;
    }

    public static void injectLogger(AppComponents instance, BatteryStateReporter logger) {
        instance.batteryStateReporter = logger;
    }
}
