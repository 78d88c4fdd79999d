/*
 * Builds a PowerState from an Application and a PowerManager, each taken from its own Provider.
 * Every get() call asks both providers again and builds a new PowerState through newInstance, so
 * nothing is cached.
 */
package app.device;

import android.app.Application;
import android.os.PowerManager;
import javax.inject.Provider;

public final class ApplicationPowerManagerFactory implements Provider {
    private final Provider applicationProvider;
    private final Provider powerManagerProvider;

    public ApplicationPowerManagerFactory(Provider applicationProvider, Provider powerManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.powerManagerProvider = powerManagerProvider;
    }

    public static PowerState newInstance(Application application, PowerManager powerManager) {
        return new PowerState(application, powerManager);
    }

    public static ApplicationPowerManagerFactory create(Provider applicationProvider, Provider powerManagerProvider) {
        return new ApplicationPowerManagerFactory(applicationProvider, powerManagerProvider);
    }

    @Override
    public PowerState get() {
        // The providers are raw, so these casts are checked only at run time; a provider yielding
        // another type throws ClassCastException here.
        return newInstance((Application) applicationProvider.get(), (PowerManager) powerManagerProvider.get());
    }
}
