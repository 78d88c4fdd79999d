/*
 * Supplies the Application that AppModule returns from getApplication, null-checked on every
 * get(); it takes no other inputs.
 */
package app.di2;

import android.app.Application;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApplicationFactory implements Provider {
    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    public static Application provideApplication(AppModule instance) {
        // A null Application makes this throw NullPointerException rather than hand null onward.
        return Preconditions.checkNotNullFromProvides(instance.getApplication());
    }

    public static ApplicationFactory create(AppModule instance) {
        return new ApplicationFactory(instance);
    }

    @Override
    public Application get() {
        return provideApplication(module);
    }
}
