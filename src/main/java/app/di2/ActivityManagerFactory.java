package app.di2;

import android.app.ActivityManager;
import android.app.Application;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the ActivityManager that SystemServiceModule builds from the Application.
 */
public final class ActivityManagerFactory implements Provider2 {
    private final SystemServiceModule module;
    private final Provider2 applicationProvider;

    public ActivityManagerFactory(SystemServiceModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ActivityManager provideActivityManager(SystemServiceModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideActivityManager(app));
    }

    public static ActivityManagerFactory create(SystemServiceModule module, Provider2 applicationProvider) {
        return new ActivityManagerFactory(module, applicationProvider);
    }

    @Override
    public ActivityManager get() {
        // Nothing is cached, so each get() asks the module again. If applicationProvider yields a
        // non-Application, the cast throws ClassCastException.
        return provideActivityManager(module, (Application) applicationProvider.get());
    }
}
