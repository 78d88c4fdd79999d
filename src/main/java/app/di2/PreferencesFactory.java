/*
 * Supplies a CryptoHelper from AppModule.provideNetworkLogger with no other inputs; get()
 * delegates to the static providePreferences each time.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.crypto.CryptoHelper;

public final class PreferencesFactory implements Provider {
    private final AppModule module;

    public PreferencesFactory(AppModule module) {
        this.module = module;
    }

    public static PreferencesFactory create(AppModule instance) {
        return new PreferencesFactory(instance);
    }

    public static CryptoHelper providePreferences(AppModule instance) {
        // Throws NullPointerException if the module returns null, so get() never yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideNetworkLogger());
    }

    @Override
    public CryptoHelper get() {
        return providePreferences(module);
    }
}
