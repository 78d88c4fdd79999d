/*
 * Supplies a PackageManager by resolving the Application from applicationProvider and passing it
 * to SystemServiceModule.providePackageManager. Nothing is cached, so each get() resolves the
 * Application and asks the module again.
 */
package app.di2;

import android.app.Application;
import android.content.pm.PackageManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PackageManagerFactory implements Provider {
    private final SystemServiceModule module;
    private final Provider applicationProvider;

    public PackageManagerFactory(SystemServiceModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static PackageManager providePackageManager(SystemServiceModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.providePackageManager(app));
    }

    public static PackageManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
        return new PackageManagerFactory(module, applicationProvider);
    }

    @Override
    public PackageManager get() {
        // The cast throws ClassCastException if the provider yields anything other than an
        // Application.
        return providePackageManager(module, (Application) applicationProvider.get());
    }
}
