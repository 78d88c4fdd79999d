package app.di2;

import android.app.Application;

import app.checks.NullChecks;
import app.provider.Provider2;
import app.security.KeyStoreWrapper;

/**
 * Supplies KeyStoreWrapper from AppModule.provideFileStorage(app).
 */
public final class DataStoreFactory implements Provider2 {
    private final AppModule module;
    private final Provider2 applicationProvider;

    public DataStoreFactory(AppModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static KeyStoreWrapper provideDataStore(AppModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideFileStorage(app));
    }

    public static DataStoreFactory create(AppModule module, Provider2 applicationProvider) {
        return new DataStoreFactory(module, applicationProvider);
    }

    @Override
    public KeyStoreWrapper get() {
        // The Application is fetched per call, so the module sees the provider's current value
        // each time. A non-Application value throws ClassCastException.
        return provideDataStore(module, (Application) applicationProvider.get());
    }
}
