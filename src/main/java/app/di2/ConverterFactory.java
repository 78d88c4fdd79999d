/*
 * Supplies a JsonConverter taken from AppModule.provideSettingsStore, with no other inputs; get()
 * delegates to the static provideConverter each time.
 */
package app.di2;

import dagger.internal.Preconditions;
import app.json.JsonConverter;
import javax.inject.Provider;

public final class ConverterFactory implements Provider {
    private final AppModule module;

    public ConverterFactory(AppModule module) {
        this.module = module;
    }

    public static ConverterFactory create(AppModule instance) {
        return new ConverterFactory(instance);
    }

    public static JsonConverter provideConverter(AppModule instance) {
        // The null check throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideSettingsStore());
    }

    @Override
    public JsonConverter get() {
        return provideConverter(module);
    }
}
