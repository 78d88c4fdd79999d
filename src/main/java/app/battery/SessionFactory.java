/*
 * Builds BatteryDataCollector objects from three providers: each get pulls the Application, a
 * PowerState from storeProvider and a PermissionChecker from cacheProvider, casts them, and passes
 * them to newInstance, so every call returns a new collector.
 */
package app.battery;

import android.app.Application;

import app.device.PermissionChecker;
import app.device.PowerState;
import javax.inject.Provider;

public final class SessionFactory implements Provider {

    private final Provider applicationProvider;
    private final Provider storeProvider;
    private final Provider cacheProvider;

    public SessionFactory(Provider applicationProvider, Provider storeProvider, Provider cacheProvider) {
        this.applicationProvider = applicationProvider;
        this.storeProvider = storeProvider;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public BatteryDataCollector get() {
        // A provider that returns a value of another type makes this call throw
        // ClassCastException.
        return newInstance((Application) applicationProvider.get(), (PowerState) storeProvider.get(), (PermissionChecker) cacheProvider.get());
    }

    public static BatteryDataCollector newInstance(Application application, PowerState store, PermissionChecker cache) {
        return new BatteryDataCollector(application, store, cache);
    }

    /**
     * Only stores the providers; none is called until get runs.
     */
    public static SessionFactory create(Provider applicationProvider, Provider storeProvider, Provider cacheProvider) {
        return new SessionFactory(applicationProvider, storeProvider, cacheProvider);
    }
}
