/*
 * Builds a TrackingStarter from five providers: a PermissionChecker, a LocationSettingsManager, a
 * component organizer wrapped as dagger.Lazy, a Session and an EventLogger. get() resolves four
 * providers at once on every call and wraps the fifth, so each TrackingStarter is new and gets its
 * own Lazy.
 */
package app.device;

import app.session.Session;
import app.tracking.EventLogger;
import javax.inject.Provider;

public final class CompositeServiceFactory implements Provider {
    private final Provider applicationHelperProvider;
    private final Provider locationServiceProvider;
    /**
     * Supplies the organizer; DoubleCheck.lazy memoizes it, so it is produced on the first
     * Lazy.get() call and that same value is returned on later calls.
     */
    private final Provider clockProvider;
    private final Provider networkProvider;
    private final Provider storageProvider;

    public CompositeServiceFactory(Provider applicationHelperProvider, Provider locationServiceProvider, Provider clockProvider, Provider networkProvider, Provider storageProvider) {
        this.applicationHelperProvider = applicationHelperProvider;
        this.locationServiceProvider = locationServiceProvider;
        this.clockProvider = clockProvider;
        this.networkProvider = networkProvider;
        this.storageProvider = storageProvider;
    }

    /**
     * Takes values that are already resolved, so it can build a TrackingStarter without any
     * providers; only the organizer stays deferred behind the Lazy.
     */
    public static TrackingStarter newInstance(PermissionChecker permissionChecker, LocationSettingsManager locationSettingsManager, dagger.Lazy lazyComponentOrganizer, Session session, EventLogger eventLogger) {
        return new TrackingStarter(permissionChecker, locationSettingsManager, lazyComponentOrganizer, session, eventLogger);
    }

    public static CompositeServiceFactory create(Provider applicationHelperProvider, Provider locationServiceProvider, Provider clockProvider, Provider networkProvider, Provider storageProvider) {
        return new CompositeServiceFactory(applicationHelperProvider, locationServiceProvider, clockProvider, networkProvider, storageProvider);
    }

    @Override
    public TrackingStarter get() {
        // Arguments follow the TrackingStarter constructor order: networkProvider supplies the
        // Session and storageProvider the EventLogger, whatever their names. clockProvider is not
        // resolved with get() here; it is handed to DoubleCheck.lazy and arrives as a dagger.Lazy.
        return newInstance((PermissionChecker) applicationHelperProvider.get(), (LocationSettingsManager) locationServiceProvider.get(), dagger.internal.DoubleCheck.lazy(clockProvider), (Session) networkProvider.get(), (EventLogger) storageProvider.get());
    }
}
