/*
 * Supplies a FragmentComponents value from AppModule.provideStateStore with no other inputs; get()
 * delegates to the static provideSensorData on every call.
 */
package app.di2;

import dagger.internal.Preconditions;
import components.FragmentComponents;
import javax.inject.Provider;

public final class SensorDataModuleFactory implements Provider {
    private final AppModule module;

    public SensorDataModuleFactory(AppModule module) {
        this.module = module;
    }

    public static SensorDataModuleFactory create(AppModule instance) {
        return new SensorDataModuleFactory(instance);
    }

    public static FragmentComponents provideSensorData(AppModule instance) {
        // A null from the module throws NullPointerException here instead of being returned.
        return Preconditions.checkNotNullFromProvides(instance.provideStateStore());
    }

    @Override
    public FragmentComponents get() {
        return provideSensorData(module);
    }
}
