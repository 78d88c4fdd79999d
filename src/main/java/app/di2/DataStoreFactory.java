/*
 * Supplies a KeyStoreWrapper built by AppModule.provideFileStorage from the Application that
 * applicationProvider yields. Nothing is cached, so each get() resolves the Application and calls
 * the module again.
 */
package app.di2;

import android.app.Application;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.crypto.KeyStoreWrapper;

public final class DataStoreFactory implements Provider {
    private final AppModule module;
    private final Provider applicationProvider;

    public DataStoreFactory(AppModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static KeyStoreWrapper provideDataStore(AppModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideFileStorage(app));
    }

    public static DataStoreFactory create(AppModule module, Provider applicationProvider) {
        return new DataStoreFactory(module, applicationProvider);
    }

    @Override
    public KeyStoreWrapper get() {
        // The cast fails with ClassCastException if the provider yields anything but an
        // Application.
        return provideDataStore(module, (Application) applicationProvider.get());
    }
}
