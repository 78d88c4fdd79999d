/*
 * Supplies BleBeaconScanner instances by pulling each of six dependencies from its own Provider
 * and passing them to the scanner's constructor. get() builds a new scanner on every call, with no
 * caching, and resolves the providers in constructor order. create and the constructor are
 * interchangeable. newInstance serves callers that already hold the resolved dependencies.
 */
package app.beacon;

import android.app.Application;

import app.time.TimeController;
import app.device.PermissionChecker;
import app.inject.EventProcessor;
import javax.inject.Provider;
import app.timer.AsyncTimer;
import app.tracking.EventLogger;

public final class ServiceFactory_Factory implements Provider<BleBeaconScanner> {
    private final Provider<Application> applicationProvider;
    private final Provider<EventProcessor> eventProcessorProvider;
    private final Provider<EventLogger> eventLoggerProvider;
    private final Provider<TimeController> timeControllerProvider;
    private final Provider<AsyncTimer> asyncTimerProvider;
    private final Provider<PermissionChecker> permissionCheckerProvider;

    /**
     * Stores the providers without calling them, so no dependency is resolved until get() runs.
     */
    public ServiceFactory_Factory(Provider<Application> applicationProvider, Provider<EventProcessor> eventProcessorProvider, Provider<EventLogger> eventLoggerProvider, Provider<TimeController> timeControllerProvider, Provider<AsyncTimer> asyncTimerProvider, Provider<PermissionChecker> permissionCheckerProvider) {
        this.applicationProvider = applicationProvider;
        this.eventProcessorProvider = eventProcessorProvider;
        this.eventLoggerProvider = eventLoggerProvider;
        this.timeControllerProvider = timeControllerProvider;
        this.asyncTimerProvider = asyncTimerProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
    }

    @Override
    public BleBeaconScanner get() {
        // Each call asks every provider again. Whether those return shared or fresh objects
        // depends on the providers themselves.
        return newInstance(this.applicationProvider.get(), this.eventProcessorProvider.get(), this.eventLoggerProvider.get(), this.timeControllerProvider.get(), this.asyncTimerProvider.get(), this.permissionCheckerProvider.get());
    }

    public static ServiceFactory_Factory create(Provider<Application> applicationProvider, Provider<EventProcessor> eventProcessorProvider, Provider<EventLogger> eventLoggerProvider, Provider<TimeController> timeControllerProvider, Provider<AsyncTimer> asyncTimerProvider, Provider<PermissionChecker> permissionCheckerProvider) {
        return new ServiceFactory_Factory(applicationProvider, eventProcessorProvider, eventLoggerProvider, timeControllerProvider, asyncTimerProvider, permissionCheckerProvider);
    }

    /**
     * Argument order must match the BleBeaconScanner constructor. The EventLogger is passed in as
     * analytics and the TimeController as clock.
     */
    public static BleBeaconScanner newInstance(Application application, EventProcessor eventProcessor, EventLogger analytics, TimeController clock, AsyncTimer timer, PermissionChecker permissionChecker) {
        return new BleBeaconScanner(application, eventProcessor, analytics, clock, timer, permissionChecker);
    }
}
