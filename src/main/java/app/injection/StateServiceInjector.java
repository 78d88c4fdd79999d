/*
 * Sets the time-controller and notification-manager fields of an existing StateForegroundService
 * directly, with one static method per field.
 */
package app.injection;

import de.solvaren.tracker.internal.services.state.StateForegroundService;
import app.time.TimeController;
import app.notification.NotificationServiceManager;

public abstract class StateServiceInjector {
    public static void setTracker(StateForegroundService instance, TimeController tracker) {
        instance.timeController = tracker;
    }

    public static void setDispatcher(StateForegroundService instance, NotificationServiceManager dispatcher) {
        instance.notificationServiceManager = dispatcher;
    }
}
