package app.di2;

import android.app.Application;

import com.google.android.gms.location.GeofencingClient;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the GeofencingClient that LocationModule creates from the Application.
 */
public final class GeofencingClientFactory implements Provider2 {
    private final LocationModule module;
    private final Provider2 applicationProvider;

    public GeofencingClientFactory(LocationModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static GeofencingClient provideGeofencingClient(LocationModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideGeofencingClient(app));
    }

    public static GeofencingClientFactory create(LocationModule module, Provider2 applicationProvider) {
        return new GeofencingClientFactory(module, applicationProvider);
    }

    @Override
    public GeofencingClient get() {
        // Resolved on each call with no caching. If applicationProvider yields a non-Application,
        // this cast throws ClassCastException.
        return provideGeofencingClient(module, (Application) applicationProvider.get());
    }
}
