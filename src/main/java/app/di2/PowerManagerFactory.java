package app.di2;

import android.app.Application;
import android.os.PowerManager;

import app.checks.NullChecks;
import app.provider.Provider2;

/**
 * Supplies the PowerManager that SystemServiceModule builds from the Application.
 */
public final class PowerManagerFactory implements Provider2 {
    private final SystemServiceModule module;
    private final Provider2 applicationProvider;

    public PowerManagerFactory(SystemServiceModule module, Provider2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static PowerManager providePowerManager(SystemServiceModule instance, Application app) {
        return NullChecks.checkProvided(instance.providePowerManager(app));
    }

    public static PowerManagerFactory create(SystemServiceModule module, Provider2 applicationProvider) {
        return new PowerManagerFactory(module, applicationProvider);
    }

    @Override
    public PowerManager get() {
        // Resolved on every get() with no caching. A non-Application value from
        // applicationProvider throws ClassCastException.
        return providePowerManager(module, (Application) applicationProvider.get());
    }
}
