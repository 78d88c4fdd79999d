package app.battery;

import android.app.Application;

import app.device.PermissionChecker;
import app.device.PowerState;
import app.provider.Provider2;

/**
 * Provider that builds a fresh BatteryDataCollector on each get().
 */
public final class SessionFactory implements Provider2 {

    private final Provider2 applicationProvider;
    private final Provider2 storeProvider;
    private final Provider2 cacheProvider;

    public SessionFactory(Provider2 applicationProvider, Provider2 storeProvider, Provider2 cacheProvider) {
        this.applicationProvider = applicationProvider;
        this.storeProvider = storeProvider;
        this.cacheProvider = cacheProvider;
    }

    /**
     * storeProvider must yield a PowerState and cacheProvider a PermissionChecker, or the cast
     * throws; they are fetched on every call.
     */
    @Override
    public BatteryDataCollector get() {
        return newInstance((Application) applicationProvider.get(), (PowerState) storeProvider.get(), (PermissionChecker) cacheProvider.get());
    }

    public static BatteryDataCollector newInstance(Application application, PowerState store, PermissionChecker cache) {
        return new BatteryDataCollector(application, store, cache);
    }

    /**
     * Argument order matters: application, store, then cache.
     */
    public static SessionFactory create(Provider2 applicationProvider, Provider2 storeProvider, Provider2 cacheProvider) {
        return new SessionFactory(applicationProvider, storeProvider, cacheProvider);
    }
}
