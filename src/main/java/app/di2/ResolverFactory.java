package app.di2;

import app.checks.NullChecks;
import app.components.ActivityComponents;
import app.provider.Provider2;

public final class ResolverFactory implements Provider2 {
    private final AppModule module;

    public ResolverFactory(AppModule module) {
        this.module = module;
    }

    public static ResolverFactory create(AppModule instance) {
        return new ResolverFactory(instance);
    }

    /**
     * Returns AppModule.provideMotionDetector(), typed as ActivityComponents. The module is called
     * again on every get().
     */
    public static ActivityComponents provideResolver(AppModule instance) {
        return NullChecks.checkProvided(instance.provideMotionDetector());
    }

    @Override
    public ActivityComponents get() {
        return provideResolver(module);
    }
}
