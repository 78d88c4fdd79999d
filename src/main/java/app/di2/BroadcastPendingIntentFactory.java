package app.di2;

import android.app.Application;
import android.app.PendingIntent;

import app.checks.NullChecks;
import app.factory.BuildInfoProvider;
import app.provider.Provider2;

/**
 * Supplies the PendingIntent from PendingIntentFactory.activityTransitionIntent, built from the
 * Application and a BuildInfoProvider.
 */
public final class BroadcastPendingIntentFactory implements Provider2 {
    private final PendingIntentFactory module;
    private final Provider2 applicationProvider;
    private final Provider2 actionProvider;

    public BroadcastPendingIntentFactory(PendingIntentFactory module, Provider2 applicationProvider, Provider2 actionProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.actionProvider = actionProvider;
    }

    public static PendingIntent providePendingIntent(PendingIntentFactory instance, Application app, BuildInfoProvider info) {
        return NullChecks.checkProvided(instance.activityTransitionIntent(app, info));
    }

    public static BroadcastPendingIntentFactory create(PendingIntentFactory module, Provider2 applicationProvider, Provider2 actionProvider) {
        return new BroadcastPendingIntentFactory(module, applicationProvider, actionProvider);
    }

    @Override
    public PendingIntent get() {
        // applicationProvider must yield an Application and actionProvider a BuildInfoProvider.
        // Both are Provider2, so swapping them in the constructor compiles but throws
        // ClassCastException here.
        return providePendingIntent(module, (Application) applicationProvider.get(), (BuildInfoProvider) actionProvider.get());
    }
}
