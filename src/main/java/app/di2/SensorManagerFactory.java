package app.di2;

import android.app.Application;
import android.hardware.SensorManager;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the SensorManager from SystemServiceModule. SensorReaderFactory casts its
 * sensorManagerProvider value to this type.
 */
public final class SensorManagerFactory implements Provider2 {
    private final SystemServiceModule module;
    private final Provider2 applicationProvider;

    public SensorManagerFactory(SystemServiceModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static SensorManager provideSensorManager(SystemServiceModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideSensorManager(app));
    }

    public static SensorManagerFactory create(SystemServiceModule module, Provider2 applicationProvider) {
        return new SensorManagerFactory(module, applicationProvider);
    }

    @Override
    public SensorManager get() {
        // The Application is resolved per call. A non-Application value throws ClassCastException
        // here.
        return provideSensorManager(module, (Application) applicationProvider.get());
    }
}
