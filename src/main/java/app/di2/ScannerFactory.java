package app.di2;

import android.app.Application;
import android.content.pm.PackageManager;

import app.checks.NullChecks;
import app.config.ConfigSource;
import app.config.SessionIdGenerator;
import app.factory.BuildInfoProvider;
import app.provider.Provider2;
import app.session.Session;

/**
 * Builds the ConfigSource through AppModule.provideDeviceInfo from five inputs, each fetched from
 * its own provider on every get().
 */
public final class ScannerFactory implements Provider2 {
    private final AppModule module;
    private final Provider2 applicationProvider;
    private final Provider2 packageManagerProvider;
    private final Provider2 actionProvider;
    private final Provider2 resultProvider;
    private final Provider2 eventProvider;

    /**
     * All five providers are Provider2, so their order is checked only at run time. Expected types
     * are Application, PackageManager, BuildInfoProvider, Session and SessionIdGenerator.
     */
    public ScannerFactory(AppModule module, Provider2 applicationProvider, Provider2 packageManagerProvider, Provider2 actionProvider, Provider2 resultProvider, Provider2 eventProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.packageManagerProvider = packageManagerProvider;
        this.actionProvider = actionProvider;
        this.resultProvider = resultProvider;
        this.eventProvider = eventProvider;
    }

    public static ConfigSource provideScanner(AppModule instance, Application app, PackageManager pkgMgr, BuildInfoProvider info, Session session, SessionIdGenerator idGen) {
        return NullChecks.checkProvided(instance.provideDeviceInfo(app, pkgMgr, info, session, idGen));
    }

    public static ScannerFactory create(AppModule module, Provider2 applicationProvider, Provider2 packageManagerProvider, Provider2 actionProvider, Provider2 resultProvider, Provider2 eventProvider) {
        return new ScannerFactory(module, applicationProvider, packageManagerProvider, actionProvider, resultProvider, eventProvider);
    }

    @Override
    public ConfigSource get() {
        // Providers are queried left to right. The first mismatched cast throws
        // ClassCastException, and the providers after it are not called.
        return provideScanner(module, (Application) applicationProvider.get(), (PackageManager) packageManagerProvider.get(), (BuildInfoProvider) actionProvider.get(), (Session) resultProvider.get(), (SessionIdGenerator) eventProvider.get());
    }
}
