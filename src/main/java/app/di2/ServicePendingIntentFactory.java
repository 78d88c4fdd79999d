/*
 * Builds a PendingIntent through PendingIntentFactory.geofenceIntent from an Application and a
 * BuildInfoProvider, each resolved from its own provider. It mirrors BroadcastPendingIntentFactory
 * except for the module method it calls. Nothing is cached, so each get() resolves both inputs and
 * calls the module again.
 */
package app.di2;

import android.app.Application;
import android.app.PendingIntent;

import dagger.internal.Preconditions;
import app.factory.BuildInfoProvider;
import javax.inject.Provider;

public final class ServicePendingIntentFactory implements Provider {
    private final PendingIntentFactory module;
    private final Provider applicationProvider;
    /**
     * Must yield a BuildInfoProvider. Both providers are raw Provider, so swapping them compiles
     * but fails in get() with ClassCastException.
     */
    private final Provider actionProvider;

    public ServicePendingIntentFactory(PendingIntentFactory module, Provider applicationProvider, Provider actionProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.actionProvider = actionProvider;
    }

    public static PendingIntent provideServicePendingIntent(PendingIntentFactory instance, Application app, BuildInfoProvider info) {
        return Preconditions.checkNotNullFromProvides(instance.geofenceIntent(app, info));
    }

    public static ServicePendingIntentFactory create(PendingIntentFactory module, Provider applicationProvider, Provider actionProvider) {
        return new ServicePendingIntentFactory(module, applicationProvider, actionProvider);
    }

    @Override
    public PendingIntent get() {
        return provideServicePendingIntent(module, (Application) applicationProvider.get(), (BuildInfoProvider) actionProvider.get());
    }
}
