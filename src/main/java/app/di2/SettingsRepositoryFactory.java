package app.di2;

import app.checks.NullChecks;
import app.provider.Provider2;
import tracker.transmission.EventBatchApi;

public final class SettingsRepositoryFactory implements Provider2 {
    private final ApiModule module;

    public SettingsRepositoryFactory(ApiModule module) {
        this.module = module;
    }

    public static SettingsRepositoryFactory create(ApiModule instance) {
        return new SettingsRepositoryFactory(instance);
    }

    /**
     * Returns ApiModule.provideEventBatchApi() as EventBatchApi. This is the only factory here
     * backed by ApiModule.
     */
    public static EventBatchApi provideSettingsRepository(ApiModule instance) {
        return NullChecks.checkProvided(instance.provideEventBatchApi());
    }

    @Override
    public EventBatchApi get() {
        return provideSettingsRepository(module);
    }
}
