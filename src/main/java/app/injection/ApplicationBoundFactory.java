package app.injection;

import android.app.Application;

import app.provider.Provider2;
import app.service.ForegroundServiceConnector;
import app.tracking.EventLogger;

/**
 * Builds a new ForegroundServiceLauncher on every get(). The three providers must return, in
 * order, the Application, the EventLogger and the ForegroundServiceConnector, whatever their field
 * names say.
 */
public final class ApplicationBoundFactory implements Provider2 {
	private final Provider2 applicationProvider;
	private final Provider2 serviceProvider;
	private final Provider2 configProvider;

	public ApplicationBoundFactory(Provider2 applicationProvider, Provider2 serviceProvider, Provider2 configProvider) {
		this.applicationProvider = applicationProvider;
		this.serviceProvider = serviceProvider;
		this.configProvider = configProvider;
	}

	public static ForegroundServiceLauncher newInstance(Application application, EventLogger eventLogger, ForegroundServiceConnector serviceConnector) {
		return new ForegroundServiceLauncher(application, eventLogger, serviceConnector);
	}

	public static ApplicationBoundFactory create(Provider2 applicationProvider, Provider2 serviceProvider, Provider2 configProvider) {
		return new ApplicationBoundFactory(applicationProvider, serviceProvider, configProvider);
	}

	@Override
	public ForegroundServiceLauncher get() {
		// A provider returning the wrong type fails here with a ClassCastException.
		return newInstance((Application) this.applicationProvider.get(), (EventLogger) this.serviceProvider.get(), (ForegroundServiceConnector) this.configProvider.get());
	}
}
