/*
 * Builds a ConfigSource through AppModule.provideDeviceInfo from five inputs, an Application, a
 * PackageManager, a BuildInfoProvider, a Session and a SessionIdGenerator, each resolved from its
 * own provider. The static provideScanner holds the module call and its null check, so code with
 * the inputs already in hand can call it directly, while get() only resolves and casts. No
 * instance is kept, so every get() resolves all five inputs anew and calls the module again.
 */
package app.di2;

import android.app.Application;
import android.content.pm.PackageManager;

import dagger.internal.Preconditions;
import app.config.ConfigSource;
import app.config.SessionIdGenerator;
import app.factory.BuildInfoProvider;
import javax.inject.Provider;
import app.session.Session;

public final class ScannerFactory implements Provider {
    private final AppModule module;
    private final Provider applicationProvider;
    private final Provider packageManagerProvider;
    private final Provider actionProvider;
    private final Provider resultProvider;
    private final Provider eventProvider;

    /**
     * All five providers are Provider, so their order is checked only at run time. Expected types
     * are Application, PackageManager, BuildInfoProvider, Session and SessionIdGenerator.
     */
    public ScannerFactory(AppModule module, Provider applicationProvider, Provider packageManagerProvider, Provider actionProvider, Provider resultProvider, Provider eventProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.packageManagerProvider = packageManagerProvider;
        this.actionProvider = actionProvider;
        this.resultProvider = resultProvider;
        this.eventProvider = eventProvider;
    }

    public static ConfigSource provideScanner(AppModule instance, Application app, PackageManager pkgMgr, BuildInfoProvider info, Session session, SessionIdGenerator idGen) {
        return Preconditions.checkNotNullFromProvides(instance.provideDeviceInfo(app, pkgMgr, info, session, idGen));
    }

    public static ScannerFactory create(AppModule module, Provider applicationProvider, Provider packageManagerProvider, Provider actionProvider, Provider resultProvider, Provider eventProvider) {
        return new ScannerFactory(module, applicationProvider, packageManagerProvider, actionProvider, resultProvider, eventProvider);
    }

    @Override
    public ConfigSource get() {
        // Inputs are resolved left to right, so if a provider throws, the ones after it are not
        // called. A wrong type fails its cast with ClassCastException.
        return provideScanner(module, (Application) applicationProvider.get(), (PackageManager) packageManagerProvider.get(), (BuildInfoProvider) actionProvider.get(), (Session) resultProvider.get(), (SessionIdGenerator) eventProvider.get());
    }
}
