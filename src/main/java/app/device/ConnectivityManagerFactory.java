package app.device;

import android.net.ConnectivityManager;
import y5.a_2;

public final class ConnectivityManagerFactory implements a_2 {
    private final a_2 connectivityManagerProvider;

    public ConnectivityManagerFactory(a_2 connectivityManagerProvider) {
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    public static NetworkStateChecker newInstance(ConnectivityManager connectivityManager) {
        return new NetworkStateChecker(connectivityManager);
    }

    public static ConnectivityManagerFactory create(a_2 connectivityManagerProvider) {
        return new ConnectivityManagerFactory(connectivityManagerProvider);
    }

    @Override
    public NetworkStateChecker get() {
        // Every call creates a fresh NetworkStateChecker. The provider must yield a
        // ConnectivityManager, otherwise the cast throws ClassCastException.
        return newInstance((ConnectivityManager) connectivityManagerProvider.get());
    }
}
