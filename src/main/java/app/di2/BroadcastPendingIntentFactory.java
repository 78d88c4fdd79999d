/*
 * Builds a PendingIntent by resolving an Application and a BuildInfoProvider from two providers
 * and passing both to PendingIntentFactory.activityTransitionIntent. The static
 * providePendingIntent holds the module call and the null check, while get() only resolves and
 * casts the inputs. No instance is kept, so each get() asks the module for a fresh result.
 */
package app.di2;

import android.app.Application;
import android.app.PendingIntent;

import dagger.internal.Preconditions;
import app.factory.BuildInfoProvider;
import javax.inject.Provider;

public final class BroadcastPendingIntentFactory implements Provider {
    private final PendingIntentFactory module;
    private final Provider applicationProvider;
    /**
     * Yields the BuildInfoProvider handed to activityTransitionIntent as its second argument.
     */
    private final Provider actionProvider;

    public BroadcastPendingIntentFactory(PendingIntentFactory module, Provider applicationProvider, Provider actionProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.actionProvider = actionProvider;
    }

    public static PendingIntent providePendingIntent(PendingIntentFactory instance, Application app, BuildInfoProvider info) {
        // Throws NullPointerException if activityTransitionIntent returns null.
        return Preconditions.checkNotNullFromProvides(instance.activityTransitionIntent(app, info));
    }

    public static BroadcastPendingIntentFactory create(PendingIntentFactory module, Provider applicationProvider, Provider actionProvider) {
        return new BroadcastPendingIntentFactory(module, applicationProvider, actionProvider);
    }

    @Override
    public PendingIntent get() {
        // applicationProvider must yield an Application and actionProvider a BuildInfoProvider.
        // Both are Provider, so swapping them in the constructor compiles but throws
        // ClassCastException here.
        return providePendingIntent(module, (Application) applicationProvider.get(), (BuildInfoProvider) actionProvider.get());
    }
}
