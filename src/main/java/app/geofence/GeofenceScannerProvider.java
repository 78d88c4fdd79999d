/*
 * Builds GeofenceManager instances from eight untyped Providers. get pulls one value from each
 * provider and casts it to the type the constructor expects. Each call then constructs a new
 * manager. The field names do not match what they supply: clockProvider yields a
 * FusedLocationTracker, loggerProvider a WakeUpModule, configProvider an EventLogger,
 * settingsProvider a TimeController, optionsProvider an EventProcessor and storeProvider an
 * EventBus.
 */
package app.geofence;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingClient;

import org.greenrobot.eventbus.EventBus;
import app.inject.EventProcessor;
import javax.inject.Provider;
import app.time.TimeController;
import app.tracking.EventLogger;
import app.sleep.WakeUpModule;
import location.FusedLocationTracker;

public final class GeofenceScannerProvider implements Provider {
    private final Provider clockProvider;
    private final Provider configProvider;
    private final Provider geofencingClientProvider;
    private final Provider loggerProvider;
    private final Provider optionsProvider;
    private final Provider pendingIntentProvider;
    private final Provider settingsProvider;
    private final Provider storeProvider;

    public GeofenceScannerProvider(Provider pendingIntentProvider, Provider optionsProvider, Provider settingsProvider, Provider geofencingClientProvider, Provider clockProvider, Provider storeProvider, Provider loggerProvider, Provider configProvider) {
        this.pendingIntentProvider = pendingIntentProvider;
        this.optionsProvider = optionsProvider;
        this.settingsProvider = settingsProvider;
        this.geofencingClientProvider = geofencingClientProvider;
        this.clockProvider = clockProvider;
        this.storeProvider = storeProvider;
        this.loggerProvider = loggerProvider;
        this.configProvider = configProvider;
    }

    @Override // javax.inject.Provider
    public GeofenceManager get() {
        // Each cast throws ClassCastException if a provider yields another type, which is how a
        // wrongly ordered Provider shows up at runtime.
        return newGeofenceScanner((PendingIntent) this.pendingIntentProvider.get(), (EventProcessor) this.optionsProvider.get(), (TimeController) this.settingsProvider.get(), (GeofencingClient) this.geofencingClientProvider.get(), (FusedLocationTracker) this.clockProvider.get(), (EventBus) this.storeProvider.get(), (WakeUpModule) this.loggerProvider.get(), (EventLogger) this.configProvider.get());
    }

    public static GeofenceManager newGeofenceScanner(PendingIntent pendingIntent, EventProcessor eventProcessor, TimeController timeController, GeofencingClient geofencingClient, FusedLocationTracker fusedLocationTracker, EventBus eventBus, WakeUpModule wakeUpModule, EventLogger eventLogger) {
        // Arguments pass straight through in the same order to GeofenceManager's constructor.
        return new GeofenceManager(pendingIntent, eventProcessor, timeController, geofencingClient, fusedLocationTracker, eventBus, wakeUpModule, eventLogger);
    }

    /**
     * The parameter order must match the constructor, since every argument has the same Provider
     * type and a swap would still compile.
     */
    public static GeofenceScannerProvider create(Provider pendingIntentProvider, Provider optionsProvider, Provider settingsProvider, Provider geofencingClientProvider, Provider clockProvider, Provider storeProvider, Provider loggerProvider, Provider configProvider) {
        return new GeofenceScannerProvider(pendingIntentProvider, optionsProvider, settingsProvider, geofencingClientProvider, clockProvider, storeProvider, loggerProvider, configProvider);
    }
}
