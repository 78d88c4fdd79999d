package app.device;

import android.location.LocationManager;
import y5.a_2;

public final class LocationManagerFactory implements a_2 {
    private final a_2 locationManagerProvider;
    private final a_2 locationHandlerProvider;

    public LocationManagerFactory(a_2 locationManagerProvider, a_2 locationHandlerProvider) {
        this.locationManagerProvider = locationManagerProvider;
        this.locationHandlerProvider = locationHandlerProvider;
    }

    public static LocationSettingsManager newInstance(LocationManager locationManager, SettingsClientProvider locationHandler) {
        return new LocationSettingsManager(locationManager, locationHandler);
    }

    public static LocationManagerFactory create(a_2 locationManagerProvider, a_2 locationHandlerProvider) {
        return new LocationManagerFactory(locationManagerProvider, locationHandlerProvider);
    }

    @Override
    public LocationSettingsManager get() {
        // locationManagerProvider must yield a LocationManager and locationHandlerProvider a
        // SettingsClientProvider; a mismatch throws ClassCastException. A new
        // LocationSettingsManager is built on each call.
        return newInstance((LocationManager) locationManagerProvider.get(), (SettingsClientProvider) locationHandlerProvider.get());
    }
}
