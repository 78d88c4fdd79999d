package app.di2;

import app.checks.NullChecks;
import app.provider.Provider2;
import app.session.Session;

public final class ConfigFactory implements Provider2 {
    private final AppModule module;

    public ConfigFactory(AppModule module) {
        this.module = module;
    }

    public static ConfigFactory create(AppModule instance) {
        return new ConfigFactory(instance);
    }

    /**
     * Returns AppModule.provideSessionManager(), typed as Session and passed through
     * NullChecks.checkProvided.
     */
    public static Session provideConfig(AppModule instance) {
        return NullChecks.checkProvided(instance.provideSessionManager());
    }

    @Override
    public Session get() {
        return provideConfig(module);
    }
}
