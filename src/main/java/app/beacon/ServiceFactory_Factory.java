package app.beacon;

import android.app.Application;

import clock.TimeController;
import app.device.PermissionChecker;
import app.inject.EventProcessor;
import inject.Provider2;
import timer.AsyncTimer;
import app.tracking.EventLogger;

/**
 * Provider that builds a new BleBeaconScanner on every get(). It does not cache the scanner.
 */
public final class ServiceFactory_Factory implements Provider2<BleBeaconScanner> {
    private final Provider2<Application> applicationProvider;
    private final Provider2<EventProcessor> eventProcessorProvider;
    private final Provider2<EventLogger> eventLoggerProvider;
    private final Provider2<TimeController> timeControllerProvider;
    private final Provider2<AsyncTimer> asyncTimerProvider;
    private final Provider2<PermissionChecker> permissionCheckerProvider;

    public ServiceFactory_Factory(Provider2<Application> applicationProvider, Provider2<EventProcessor> eventProcessorProvider, Provider2<EventLogger> eventLoggerProvider, Provider2<TimeController> timeControllerProvider, Provider2<AsyncTimer> asyncTimerProvider, Provider2<PermissionChecker> permissionCheckerProvider) {
        this.applicationProvider = applicationProvider;
        this.eventProcessorProvider = eventProcessorProvider;
        this.eventLoggerProvider = eventLoggerProvider;
        this.timeControllerProvider = timeControllerProvider;
        this.asyncTimerProvider = asyncTimerProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
    }

    /**
     * Each call asks all six providers for their value again, so per-call scoping is decided by
     * those providers.
     */
    @Override
    public BleBeaconScanner get() {
        return newInstance(this.applicationProvider.get(), this.eventProcessorProvider.get(), this.eventLoggerProvider.get(), this.timeControllerProvider.get(), this.asyncTimerProvider.get(), this.permissionCheckerProvider.get());
    }

    /**
     * Static entry point that only wraps the providers. Nothing is resolved until get() is called.
     */
    public static ServiceFactory_Factory create(Provider2<Application> applicationProvider, Provider2<EventProcessor> eventProcessorProvider, Provider2<EventLogger> eventLoggerProvider, Provider2<TimeController> timeControllerProvider, Provider2<AsyncTimer> asyncTimerProvider, Provider2<PermissionChecker> permissionCheckerProvider) {
        return new ServiceFactory_Factory(applicationProvider, eventProcessorProvider, eventLoggerProvider, timeControllerProvider, asyncTimerProvider, permissionCheckerProvider);
    }

    /**
     * Builds the scanner directly from ready instances. The argument order must match the
     * BleBeaconScanner constructor.
     */
    public static BleBeaconScanner newInstance(Application application, EventProcessor eventProcessor, EventLogger analytics, TimeController clock, AsyncTimer timer, PermissionChecker permissionChecker) {
        return new BleBeaconScanner(application, eventProcessor, analytics, clock, timer, permissionChecker);
    }
}
