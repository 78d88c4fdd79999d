package app.di2;

import android.app.Application;

import com.google.android.gms.location.FusedLocationProviderClient;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the FusedLocationProviderClient that LocationModule.provideFusedLocationClient creates
 * from the Application.
 */
public final class FusedLocationProviderClientFactory implements Provider2 {
    private final LocationModule module;
    private final Provider2 applicationProvider;

    public FusedLocationProviderClientFactory(LocationModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static FusedLocationProviderClient provideFusedLocationProviderClient(LocationModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideFusedLocationClient(app));
    }

    public static FusedLocationProviderClientFactory create(LocationModule module, Provider2 applicationProvider) {
        return new FusedLocationProviderClientFactory(module, applicationProvider);
    }

    @Override
    public FusedLocationProviderClient get() {
        // Nothing is cached, so every get() resolves the Application and calls the module again. A
        // non-Application value throws ClassCastException.
        return provideFusedLocationProviderClient(module, (Application) applicationProvider.get());
    }
}
