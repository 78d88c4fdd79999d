package app.di2;

import android.app.Application;

import app.checks.NullChecks;
import app.provider.Provider2;

public final class WorkManagerFactory implements Provider2 {
    private final AppModule module;
    private final Provider2 applicationProvider;

    public WorkManagerFactory(AppModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Returns androidx.work.c0_2 from AppModule.provideWorkManager. Each get() resolves the
     * Application and calls the module anew, holding no instance.
     */
    public static androidx.work.c0_2 provideWorkManager(AppModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideWorkManager(app));
    }

    public static WorkManagerFactory create(AppModule module, Provider2 applicationProvider) {
        return new WorkManagerFactory(module, applicationProvider);
    }

    @Override
    public androidx.work.c0_2 get() {
        return provideWorkManager(module, (Application) applicationProvider.get());
    }
}
