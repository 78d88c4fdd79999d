/*
 * Builds a LocationReceiverRegistrar from an Application and an ActivityComponents, each taken
 * from its own Provider. create and the constructor do the same job; get() resolves both providers
 * on every call and returns a new registrar.
 */
package app.device;

import android.app.Application;
import components.ActivityComponents;
import javax.inject.Provider;

public final class ApplicationSettingsFactory implements Provider {
    private final Provider applicationProvider;
    private final Provider settingsProvider;

    public ApplicationSettingsFactory(Provider applicationProvider, Provider settingsProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
    }

    public static LocationReceiverRegistrar newInstance(Application application, ActivityComponents activityComponents) {
        return new LocationReceiverRegistrar(application, activityComponents);
    }

    public static ApplicationSettingsFactory create(Provider applicationProvider, Provider settingsProvider) {
        return new ApplicationSettingsFactory(applicationProvider, settingsProvider);
    }

    @Override
    public LocationReceiverRegistrar get() {
        // settingsProvider supplies the ActivityComponents argument; a value of another type fails
        // this cast with ClassCastException.
        return newInstance((Application) applicationProvider.get(), (ActivityComponents) settingsProvider.get());
    }
}
