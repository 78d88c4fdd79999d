/*
 * Supplies a ConnectivityManager by resolving the Application from applicationProvider and passing
 * it to SystemServiceModule.provideConnectivityManager. Each get() repeats both steps, as no
 * instance is kept.
 */
package app.di2;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public ConnectivityManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ConnectivityManager provideConnectivityManager(SystemServiceModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideConnectivityManager(app));
    }

    public static ConnectivityManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new ConnectivityManagerFactory(module, applicationProvider);
    }

    @Override
    public ConnectivityManager get() {
        // A non-Application from the provider fails the cast with ClassCastException, and a null
        // result from the module fails the null check with NullPointerException.
        return provideConnectivityManager(module, (Application) applicationProvider.get());
    }
}
