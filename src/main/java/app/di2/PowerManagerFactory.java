/*
 * Supplies a PowerManager by resolving the Application from applicationProvider and passing it to
 * SystemServiceModule.providePowerManager. No instance is held, so every get() repeats both steps.
 */
package app.di2;

import android.app.Application;
import android.os.PowerManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PowerManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public PowerManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static PowerManager providePowerManager(SystemServiceModule instance, Application app) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null, so
        // get() never returns null.
        return Preconditions.checkNotNullFromProvides(instance.providePowerManager(app));
    }

    public static PowerManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new PowerManagerFactory(module, applicationProvider);
    }

    @Override
    public PowerManager get() {
        return providePowerManager(module, (Application) applicationProvider.get());
    }
}
