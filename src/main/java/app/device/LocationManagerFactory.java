/*
 * Builds a LocationSettingsManager from a LocationManager and a SettingsClientProvider, each taken
 * from its own Provider. get() resolves both on every call and passes them in that order to
 * newInstance, so each call yields a new manager.
 */
package app.device;

import android.location.LocationManager;
import javax.inject.Provider;

public final class LocationManagerFactory implements Provider {
    private final Provider locationManagerProvider;
    private final Provider locationHandlerProvider;

    public LocationManagerFactory(Provider locationManagerProvider, Provider locationHandlerProvider) {
        this.locationManagerProvider = locationManagerProvider;
        this.locationHandlerProvider = locationHandlerProvider;
    }

    public static LocationSettingsManager newInstance(LocationManager locationManager, SettingsClientProvider locationHandler) {
        return new LocationSettingsManager(locationManager, locationHandler);
    }

    public static LocationManagerFactory create(Provider locationManagerProvider, Provider locationHandlerProvider) {
        return new LocationManagerFactory(locationManagerProvider, locationHandlerProvider);
    }

    @Override
    public LocationSettingsManager get() {
        // Despite its name, locationHandlerProvider must yield a SettingsClientProvider; a value
        // of another type throws ClassCastException at this cast.
        return newInstance((LocationManager) locationManagerProvider.get(), (SettingsClientProvider) locationHandlerProvider.get());
    }
}
