/*
 * Supplies a NotificationManager by resolving the Application from applicationProvider and passing
 * it to SystemServiceModule.provideNotificationManager. The static method does the module call and
 * the null check, while get() only resolves and casts the input. No instance is kept between
 * calls.
 */
package app.di2;

import android.app.Application;
import android.app.NotificationManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public NotificationManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static NotificationManager provideNotificationManager(SystemServiceModule instance, Application app) {
        // A null from the module throws NullPointerException here.
        return Preconditions.checkNotNullFromProvides(instance.provideNotificationManager(app));
    }

    public static NotificationManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new NotificationManagerFactory(module, applicationProvider);
    }

    @Override
    public NotificationManager get() {
        return provideNotificationManager(module, (Application) applicationProvider.get());
    }
}
