package app.di2;

import android.app.Application;
import android.location.LocationManager;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the LocationManager that SystemServiceModule builds from the Application.
 */
public final class LocationManagerFactory implements Provider2 {
    private final SystemServiceModule module;
    private final Provider2 applicationProvider;

    public LocationManagerFactory(SystemServiceModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static LocationManager provideLocationManager(SystemServiceModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideLocationManager(app));
    }

    public static LocationManagerFactory create(SystemServiceModule module, Provider2 applicationProvider) {
        return new LocationManagerFactory(module, applicationProvider);
    }

    @Override
    public LocationManager get() {
        // Each get() calls the module again with no caching. A non-Application value from
        // applicationProvider throws ClassCastException.
        return provideLocationManager(module, (Application) applicationProvider.get());
    }
}
