package app.device;

import android.app.Application;
import app.components.ActivityComponents;
import y5.a_2;

public final class ApplicationSettingsFactory implements a_2 {
    private final a_2 applicationProvider;
    private final a_2 settingsProvider;

    public ApplicationSettingsFactory(a_2 applicationProvider, a_2 settingsProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
    }

    public static LocationReceiverRegistrar newInstance(Application application, ActivityComponents activityComponents) {
        return new LocationReceiverRegistrar(application, activityComponents);
    }

    public static ApplicationSettingsFactory create(a_2 applicationProvider, a_2 settingsProvider) {
        return new ApplicationSettingsFactory(applicationProvider, settingsProvider);
    }

    @Override
    public LocationReceiverRegistrar get() {
        // settingsProvider must yield an ActivityComponents, whatever its name; a wrong type
        // throws ClassCastException. Each call builds a new LocationReceiverRegistrar.
        return newInstance((Application) applicationProvider.get(), (ActivityComponents) settingsProvider.get());
    }
}
