/*
 * Supplies an ActivityComponents value from AppModule.provideMotionDetector with no other inputs;
 * get() delegates to the static provideResolver every time.
 */
package app.di2;

import dagger.internal.Preconditions;
import components.ActivityComponents;
import javax.inject.Provider;

public final class ResolverFactory implements Provider {
    private final AppModule module;

    public ResolverFactory(AppModule module) {
        this.module = module;
    }

    public static ResolverFactory create(AppModule instance) {
        return new ResolverFactory(instance);
    }

    public static ActivityComponents provideResolver(AppModule instance) {
        // Throws NullPointerException if the module returns null, so get() never yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideMotionDetector());
    }

    @Override
    public ActivityComponents get() {
        return provideResolver(module);
    }
}
