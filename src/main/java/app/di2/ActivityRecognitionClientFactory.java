/*
 * Supplies an ActivityRecognitionClient: get() resolves the Application, casts it and passes it
 * through provideActivityRecognitionClient to LocationModule. No instance is held, so every get()
 * asks the module anew.
 */
package app.di2;

import android.app.Application;

import com.google.android.gms.location.ActivityRecognitionClient;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActivityRecognitionClientFactory implements Provider {
    private final LocationModule module;
    private final Provider applicationProvider;

    public ActivityRecognitionClientFactory(LocationModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ActivityRecognitionClient provideActivityRecognitionClient(LocationModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideActivityRecognitionClient(app));
    }

    public static ActivityRecognitionClientFactory create(LocationModule module, Provider applicationProvider) {
        return new ActivityRecognitionClientFactory(module, applicationProvider);
    }

    @Override
    public ActivityRecognitionClient get() {
        // The cast throws ClassCastException if applicationProvider yields anything but an
        // Application, and a null from the module throws NullPointerException in the null check.
        return provideActivityRecognitionClient(module, (Application) applicationProvider.get());
    }
}
