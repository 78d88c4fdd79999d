/*
 * Supplies a SettingsClientProvider from SystemServiceModule.provideSettingsClient with no inputs;
 * get() delegates to the static provideScheduler on every call.
 */
package app.di2;

import dagger.internal.Preconditions;
import app.device.SettingsClientProvider;
import javax.inject.Provider;

public final class SchedulerFactory implements Provider {
    private final SystemServiceModule module;

    public SchedulerFactory(SystemServiceModule module) {
        this.module = module;
    }

    public static SchedulerFactory create(SystemServiceModule instance) {
        return new SchedulerFactory(instance);
    }

    public static SettingsClientProvider provideScheduler(SystemServiceModule instance) {
        // Throws NullPointerException if the module returns null, so get() never yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideSettingsClient());
    }

    @Override
    public SettingsClientProvider get() {
        return provideScheduler(module);
    }
}
