package app.service;

import android.app.Application;
import javax.inject.Provider;
import wakelock.AppConfig;

/**
 * Builds a new ForegroundServiceConnector on each get() from the application and the wake lock.
 */
public final class NotifierFactory implements Provider {
    private final Provider applicationProvider;
    private final Provider wakeLockProvider;

    public NotifierFactory(Provider applicationProvider, Provider wakeLockProvider) {
        this.applicationProvider = applicationProvider;
        this.wakeLockProvider = wakeLockProvider;
    }

    public static NotifierFactory create(Provider applicationProvider, Provider wakeLockProvider) {
        return new NotifierFactory(applicationProvider, wakeLockProvider);
    }

    @Override
    public ForegroundServiceConnector get() {
        return new ForegroundServiceConnector((Application) applicationProvider.get(), (AppConfig) wakeLockProvider.get());
    }
}
