package app.di2;

import app.checks.NullChecks;
import app.json.JsonConverter;
import app.provider.Provider2;

public final class ConverterFactory implements Provider2 {
    private final AppModule module;

    public ConverterFactory(AppModule module) {
        this.module = module;
    }

    public static ConverterFactory create(AppModule instance) {
        return new ConverterFactory(instance);
    }

    /**
     * Returns AppModule.provideSettingsStore(), typed as JsonConverter. Nothing is cached, so each
     * get() asks the module again.
     */
    public static JsonConverter provideConverter(AppModule instance) {
        return NullChecks.checkProvided(instance.provideSettingsStore());
    }

    @Override
    public JsonConverter get() {
        return provideConverter(module);
    }
}
