package app.device;

import android.app.Application;
import android.os.PowerManager;
import y5.a_2;

public final class ApplicationPowerManagerFactory implements a_2 {
    private final a_2 applicationProvider;
    private final a_2 powerManagerProvider;

    public ApplicationPowerManagerFactory(a_2 applicationProvider, a_2 powerManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.powerManagerProvider = powerManagerProvider;
    }

    public static PowerState newInstance(Application application, PowerManager powerManager) {
        return new PowerState(application, powerManager);
    }

    public static ApplicationPowerManagerFactory create(a_2 applicationProvider, a_2 powerManagerProvider) {
        return new ApplicationPowerManagerFactory(applicationProvider, powerManagerProvider);
    }

    @Override
    public PowerState get() {
        // Each call builds a new PowerState. The first provider must yield an Application and the
        // second a PowerManager, or the cast throws ClassCastException.
        return newInstance((Application) applicationProvider.get(), (PowerManager) powerManagerProvider.get());
    }
}
