/*
 * Supplies a FusedLocationProviderClient by resolving the Application from applicationProvider and
 * passing it to LocationModule.provideFusedLocationClient. The static method holds the module call
 * and the null check, while get() only resolves and casts. No client is cached, so each get()
 * calls the module again.
 */
package app.di2;

import android.app.Application;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FusedLocationProviderClientFactory implements Provider {
    private final LocationModule module;
    private final Provider applicationProvider;

    public FusedLocationProviderClientFactory(LocationModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static FusedLocationProviderClient provideFusedLocationProviderClient(LocationModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideFusedLocationClient(app));
    }

    public static FusedLocationProviderClientFactory create(LocationModule module, Provider applicationProvider) {
        return new FusedLocationProviderClientFactory(module, applicationProvider);
    }

    @Override
    public FusedLocationProviderClient get() {
        // A non-Application from the provider fails here with ClassCastException.
        return provideFusedLocationProviderClient(module, (Application) applicationProvider.get());
    }
}
