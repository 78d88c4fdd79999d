/*
 * Builds a NetworkStateChecker around a ConnectivityManager supplied by a single Provider. get()
 * resolves that provider on every call and returns a new checker through newInstance, which
 * callers that already hold a ConnectivityManager can also call directly.
 */
package app.device;

import android.net.ConnectivityManager;
import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Provider {
    private final Provider connectivityManagerProvider;

    public ConnectivityManagerFactory(Provider connectivityManagerProvider) {
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    public static NetworkStateChecker newInstance(ConnectivityManager connectivityManager) {
        return new NetworkStateChecker(connectivityManager);
    }

    public static ConnectivityManagerFactory create(Provider connectivityManagerProvider) {
        return new ConnectivityManagerFactory(connectivityManagerProvider);
    }

    @Override
    public NetworkStateChecker get() {
        // A value that is not a ConnectivityManager throws ClassCastException here.
        return newInstance((ConnectivityManager) connectivityManagerProvider.get());
    }
}
