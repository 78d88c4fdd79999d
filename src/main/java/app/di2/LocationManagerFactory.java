/*
 * Supplies a LocationManager by resolving the Application from applicationProvider and passing it
 * to SystemServiceModule.provideLocationManager. Nothing is held, so each get() resolves the
 * Application and calls the module again.
 */
package app.di2;

import android.app.Application;
import android.location.LocationManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LocationManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public LocationManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static LocationManager provideLocationManager(SystemServiceModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideLocationManager(app));
    }

    public static LocationManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new LocationManagerFactory(module, applicationProvider);
    }

    @Override
    public LocationManager get() {
        // A non-Application fails the cast with ClassCastException, and a null from the module
        // throws NullPointerException.
        return provideLocationManager(module, (Application) applicationProvider.get());
    }
}
