package app.di2;

import android.app.Application;
import android.app.PendingIntent;

import app.checks.NullChecks;
import app.factory.BuildInfoProvider;
import app.provider.Provider2;

/**
 * Takes the same inputs as BroadcastPendingIntentFactory but returns
 * PendingIntentFactory.geofenceIntent, so the two yield different PendingIntents.
 */
public final class ServicePendingIntentFactory implements Provider2 {
    private final PendingIntentFactory module;
    private final Provider2 applicationProvider;
    private final Provider2 actionProvider;

    public ServicePendingIntentFactory(PendingIntentFactory module, Provider2 applicationProvider, Provider2 actionProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.actionProvider = actionProvider;
    }

    public static PendingIntent provideServicePendingIntent(PendingIntentFactory instance, Application app, BuildInfoProvider info) {
        return NullChecks.checkProvided(instance.geofenceIntent(app, info));
    }

    public static ServicePendingIntentFactory create(PendingIntentFactory module, Provider2 applicationProvider, Provider2 actionProvider) {
        return new ServicePendingIntentFactory(module, applicationProvider, actionProvider);
    }

    @Override
    public PendingIntent get() {
        // The Application is cast first, then the BuildInfoProvider. A wrong type from either
        // provider throws ClassCastException on each get().
        return provideServicePendingIntent(module, (Application) applicationProvider.get(), (BuildInfoProvider) actionProvider.get());
    }
}
