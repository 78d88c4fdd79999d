/*
 * Supplies an ActivityManager by resolving the Application from applicationProvider and passing it
 * to SystemServiceModule.provideActivityManager. Nothing is cached, so each get() resolves the
 * Application and calls the module again.
 */
package app.di2;

import android.app.ActivityManager;
import android.app.Application;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActivityManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public ActivityManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ActivityManager provideActivityManager(SystemServiceModule instance, Application app) {
        // A null from the module makes checkNotNullFromProvides throw NullPointerException, so
        // callers never see null.
        return Preconditions.checkNotNullFromProvides(instance.provideActivityManager(app));
    }

    public static ActivityManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new ActivityManagerFactory(module, applicationProvider);
    }

    @Override
    public ActivityManager get() {
        return provideActivityManager(module, (Application) applicationProvider.get());
    }
}
