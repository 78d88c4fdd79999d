/*
 * Supplies a SensorManager by resolving the Application from applicationProvider and passing it to
 * SystemServiceModule.provideSensorManager. Nothing is cached, so each get() resolves the
 * Application and calls the module again.
 */
package app.di2;

import android.app.Application;
import android.hardware.SensorManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SensorManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public SensorManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static SensorManager provideSensorManager(SystemServiceModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideSensorManager(app));
    }

    public static SensorManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new SensorManagerFactory(module, applicationProvider);
    }

    @Override
    public SensorManager get() {
        // A non-Application fails the cast with ClassCastException, and a null from the module
        // throws NullPointerException.
        return provideSensorManager(module, (Application) applicationProvider.get());
    }
}
