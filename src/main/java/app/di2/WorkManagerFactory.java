/*
 * Supplies a WorkManager built by AppModule.provideWorkManager from the Application that
 * applicationProvider yields. get() resolves and casts the Application, and the static method does
 * the module call and the null check.
 */
package app.di2;

import android.app.Application;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkManagerFactory implements Provider {
    private final AppModule module;
    private final Provider applicationProvider;

    public WorkManagerFactory(AppModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Returns androidx.work.WorkManager from AppModule.provideWorkManager. Each get() resolves the
     * Application and calls the module anew, holding no instance.
     */
    public static androidx.work.WorkManager provideWorkManager(AppModule instance, Application app) {
        // A null from the module throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideWorkManager(app));
    }

    public static WorkManagerFactory create(AppModule module, Provider applicationProvider) {
        return new WorkManagerFactory(module, applicationProvider);
    }

    @Override
    public androidx.work.WorkManager get() {
        // The cast throws ClassCastException if applicationProvider yields anything other than an
        // Application.
        return provideWorkManager(module, (Application) applicationProvider.get());
    }
}
