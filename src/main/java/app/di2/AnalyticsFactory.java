/*
 * Exposes the AppComponents value produced by AppModule with no further inputs; get() simply
 * delegates to the static provideAnalytics with the stored module.
 */
package app.di2;

import dagger.internal.Preconditions;
import components.AppComponents;
import javax.inject.Provider;

public final class AnalyticsFactory implements Provider {
    private final AppModule module;

    public AnalyticsFactory(AppModule module) {
        this.module = module;
    }

    public static AnalyticsFactory create(AppModule instance) {
        return new AnalyticsFactory(instance);
    }

    /**
     * Returns AppModule.provideClock(), typed as AppComponents and passed through
     * Preconditions.checkNotNullFromProvides. No instance is kept here.
     */
    public static AppComponents provideAnalytics(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideClock());
    }

    @Override
    public AppComponents get() {
        // Each call goes back to the module, so whether callers share one AppComponents depends on
        // AppModule alone.
        return provideAnalytics(module);
    }
}
