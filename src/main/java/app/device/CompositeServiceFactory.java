package app.device;

import app.session.Session;
import app.tracking.EventLogger;
import y5.a_2;

public final class CompositeServiceFactory implements a_2 {
    private final a_2 applicationHelperProvider;
    private final a_2 locationServiceProvider;
    private final a_2 clockProvider;
    private final a_2 networkProvider;
    private final a_2 storageProvider;

    public CompositeServiceFactory(a_2 applicationHelperProvider, a_2 locationServiceProvider, a_2 clockProvider, a_2 networkProvider, a_2 storageProvider) {
        this.applicationHelperProvider = applicationHelperProvider;
        this.locationServiceProvider = locationServiceProvider;
        this.clockProvider = clockProvider;
        this.networkProvider = networkProvider;
        this.storageProvider = storageProvider;
    }

    /**
     * Lets callers build a TrackingStarter directly from instances, without going through the
     * providers.
     */
    public static TrackingStarter newInstance(PermissionChecker permissionChecker, LocationSettingsManager locationSettingsManager, d5.a_2 lazyComponentOrganizer, Session session, EventLogger eventLogger) {
        return new TrackingStarter(permissionChecker, locationSettingsManager, lazyComponentOrganizer, session, eventLogger);
    }

    public static CompositeServiceFactory create(a_2 applicationHelperProvider, a_2 locationServiceProvider, a_2 clockProvider, a_2 networkProvider, a_2 storageProvider) {
        return new CompositeServiceFactory(applicationHelperProvider, locationServiceProvider, clockProvider, networkProvider, storageProvider);
    }

    @Override
    public TrackingStarter get() {
        // Arguments follow the TrackingStarter constructor order: networkProvider supplies the
        // Session and storageProvider the EventLogger, whatever their names. clockProvider is not
        // resolved with get() here; it is handed to e5.b_2.a and arrives as a d5.a_2.
        return newInstance((PermissionChecker) applicationHelperProvider.get(), (LocationSettingsManager) locationServiceProvider.get(), e5.b_2.a(clockProvider), (Session) networkProvider.get(), (EventLogger) storageProvider.get());
    }
}
