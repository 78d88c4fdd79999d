package app.di2;

import android.app.Application;
import android.app.NotificationManager;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the NotificationManager that SystemServiceModule builds from the Application.
 */
public final class NotificationManagerFactory implements Provider2 {
    private final SystemServiceModule module;
    private final Provider2 applicationProvider;

    public NotificationManagerFactory(SystemServiceModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static NotificationManager provideNotificationManager(SystemServiceModule instance, Application app) {
        return NullChecks.checkProvided(instance.provideNotificationManager(app));
    }

    public static NotificationManagerFactory create(SystemServiceModule module, Provider2 applicationProvider) {
        return new NotificationManagerFactory(module, applicationProvider);
    }

    @Override
    public NotificationManager get() {
        // The Application is resolved on every call. If applicationProvider yields anything other
        // than an Application, this cast throws ClassCastException.
        return provideNotificationManager(module, (Application) applicationProvider.get());
    }
}
