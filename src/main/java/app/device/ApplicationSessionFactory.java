/*
 * Builds a PermissionChecker from an Application and a BuildInfoProvider, each taken from its own
 * Provider. Every get() call resolves both providers again and returns a new PermissionChecker.
 */
package app.device;

import android.app.Application;
import app.factory.BuildInfoProvider;
import javax.inject.Provider;

public final class ApplicationSessionFactory implements Provider {
    private final Provider applicationProvider;
    private final Provider sessionProvider;

    public ApplicationSessionFactory(Provider applicationProvider, Provider sessionProvider) {
        this.applicationProvider = applicationProvider;
        this.sessionProvider = sessionProvider;
    }

    public static PermissionChecker newInstance(Application application, BuildInfoProvider buildInfoProvider) {
        return new PermissionChecker(application, buildInfoProvider);
    }

    public static ApplicationSessionFactory create(Provider applicationProvider, Provider sessionProvider) {
        return new ApplicationSessionFactory(applicationProvider, sessionProvider);
    }

    @Override
    public PermissionChecker get() {
        // Despite its name, sessionProvider must yield a BuildInfoProvider; any other type throws
        // ClassCastException at this cast.
        return newInstance((Application) applicationProvider.get(), (BuildInfoProvider) sessionProvider.get());
    }
}
