package app.device;

import android.app.Application;
import app.factory.BuildInfoProvider;
import y5.a_2;

public final class ApplicationSessionFactory implements a_2 {
    private final a_2 applicationProvider;
    private final a_2 sessionProvider;

    public ApplicationSessionFactory(a_2 applicationProvider, a_2 sessionProvider) {
        this.applicationProvider = applicationProvider;
        this.sessionProvider = sessionProvider;
    }

    public static PermissionChecker newInstance(Application application, BuildInfoProvider buildInfoProvider) {
        return new PermissionChecker(application, buildInfoProvider);
    }

    public static ApplicationSessionFactory create(a_2 applicationProvider, a_2 sessionProvider) {
        return new ApplicationSessionFactory(applicationProvider, sessionProvider);
    }

    @Override
    public PermissionChecker get() {
        // sessionProvider must yield a BuildInfoProvider; a wrong type throws ClassCastException.
        // Each call returns a new PermissionChecker, so callers never share one.
        return newInstance((Application) applicationProvider.get(), (BuildInfoProvider) sessionProvider.get());
    }
}
