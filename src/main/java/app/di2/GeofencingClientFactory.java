/*
 * Supplies a GeofencingClient by resolving the Application from applicationProvider and passing it
 * to LocationModule.provideGeofencingClient. No client is kept, so each get() calls the module
 * again.
 */
package app.di2;

import android.app.Application;

import com.google.android.gms.location.GeofencingClient;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class GeofencingClientFactory implements Provider {
    private final LocationModule module;
    private final Provider applicationProvider;

    public GeofencingClientFactory(LocationModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static GeofencingClient provideGeofencingClient(LocationModule instance, Application app) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null, so
        // callers never get null.
        return Preconditions.checkNotNullFromProvides(instance.provideGeofencingClient(app));
    }

    public static GeofencingClientFactory create(LocationModule module, Provider applicationProvider) {
        return new GeofencingClientFactory(module, applicationProvider);
    }

    @Override
    public GeofencingClient get() {
        return provideGeofencingClient(module, (Application) applicationProvider.get());
    }
}
