/*
 * Supplies an EventBatchApi from ApiModule.provideEventBatchApi with no other inputs; get()
 * delegates to the static provideSettingsRepository on every call.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import tracker.transmission.EventBatchApi;

public final class SettingsRepositoryFactory implements Provider {
    private final ApiModule module;

    public SettingsRepositoryFactory(ApiModule module) {
        this.module = module;
    }

    public static SettingsRepositoryFactory create(ApiModule instance) {
        return new SettingsRepositoryFactory(instance);
    }

    public static EventBatchApi provideSettingsRepository(ApiModule instance) {
        // Throws NullPointerException if the module returns null, so get() never yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideEventBatchApi());
    }

    @Override
    public EventBatchApi get() {
        return provideSettingsRepository(module);
    }
}
