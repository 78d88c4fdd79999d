/*
 * A javax.inject Provider that builds a new ForegroundServiceLauncher on every get call. It pulls
 * the Application, the EventLogger and the ForegroundServiceConnector from three providers given
 * at construction.
 */
package app.injection;

import android.app.Application;

import javax.inject.Provider;
import app.service.ForegroundServiceConnector;
import app.tracking.EventLogger;

public final class ApplicationBoundFactory implements Provider {
	private final Provider applicationProvider;
	/**
	 * Despite its name, this supplies the EventLogger, and configProvider supplies the
	 * ForegroundServiceConnector.
	 */
	private final Provider serviceProvider;
	private final Provider configProvider;

	public ApplicationBoundFactory(Provider applicationProvider, Provider serviceProvider, Provider configProvider) {
		this.applicationProvider = applicationProvider;
		this.serviceProvider = serviceProvider;
		this.configProvider = configProvider;
	}

	public static ForegroundServiceLauncher newInstance(Application application, EventLogger eventLogger, ForegroundServiceConnector serviceConnector) {
		return new ForegroundServiceLauncher(application, eventLogger, serviceConnector);
	}

	public static ApplicationBoundFactory create(Provider applicationProvider, Provider serviceProvider, Provider configProvider) {
		return new ApplicationBoundFactory(applicationProvider, serviceProvider, configProvider);
	}

	@Override
	public ForegroundServiceLauncher get() {
		// The casts throw ClassCastException if a provider returns another type.
		return newInstance((Application) this.applicationProvider.get(), (EventLogger) this.serviceProvider.get(), (ForegroundServiceConnector) this.configProvider.get());
	}
}
