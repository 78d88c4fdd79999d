package app.di2;

import app.checks.NullChecks;
import app.components.FragmentComponents;
import app.provider.Provider2;

/**
 * Supplies FragmentComponents from AppModule.provideStateStore(). Nothing is cached here, so every
 * get() calls the module again.
 */
public final class SensorDataModuleFactory implements Provider2 {
    private final AppModule module;

    public SensorDataModuleFactory(AppModule module) {
        this.module = module;
    }

    public static SensorDataModuleFactory create(AppModule instance) {
        return new SensorDataModuleFactory(instance);
    }

    public static FragmentComponents provideSensorData(AppModule instance) {
        return NullChecks.checkProvided(instance.provideStateStore());
    }

    @Override
    public FragmentComponents get() {
        return provideSensorData(module);
    }
}
