/*
 * Exposes a Session from AppModule with no dependencies; get() forwards the stored module to
 * provideConfig on every call.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.session.Session;

public final class ConfigFactory implements Provider {
    private final AppModule module;

    public ConfigFactory(AppModule module) {
        this.module = module;
    }

    public static ConfigFactory create(AppModule instance) {
        return new ConfigFactory(instance);
    }

    /**
     * Returns AppModule.provideSessionManager(), typed as Session and passed through
     * Preconditions.checkNotNullFromProvides.
     */
    public static Session provideConfig(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideSessionManager());
    }

    @Override
    public Session get() {
        // A null from the module throws NullPointerException here rather than reaching the caller.
        return provideConfig(module);
    }
}
