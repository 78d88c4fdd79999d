package app.di2;

import app.checks.NullChecks;
import app.components.AppComponents;
import app.provider.Provider2;

public final class AnalyticsFactory implements Provider2 {
    private final AppModule module;

    public AnalyticsFactory(AppModule module) {
        this.module = module;
    }

    public static AnalyticsFactory create(AppModule instance) {
        return new AnalyticsFactory(instance);
    }

    /**
     * Returns AppModule.provideClock(), typed as AppComponents and passed through
     * NullChecks.checkProvided. No instance is kept here.
     */
    public static AppComponents provideAnalytics(AppModule instance) {
        return NullChecks.checkProvided(instance.provideClock());
    }

    @Override
    public AppComponents get() {
        return provideAnalytics(module);
    }
}
