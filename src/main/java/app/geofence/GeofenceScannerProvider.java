package app.geofence;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingClient;

import milafen.inject.EventBus;
import app.inject.EventProcessor;
import app.provider.Provider2;
import app.time.TimeController;
import app.tracking.EventLogger;
import app.wakeup.WakeUpModule;
import location.FusedLocationTracker;

/**
 * Builds a new GeofenceManager on every get() call from eight injected providers. Nothing is
 * cached between calls.
 */
public final class GeofenceScannerProvider implements Provider2 {
    private final Provider2 clockProvider;
    private final Provider2 configProvider;
    private final Provider2 geofencingClientProvider;
    private final Provider2 loggerProvider;
    private final Provider2 optionsProvider;
    private final Provider2 pendingIntentProvider;
    private final Provider2 settingsProvider;
    private final Provider2 storeProvider;

    public GeofenceScannerProvider(Provider2 pendingIntentProvider, Provider2 optionsProvider, Provider2 settingsProvider, Provider2 geofencingClientProvider, Provider2 clockProvider, Provider2 storeProvider, Provider2 loggerProvider, Provider2 configProvider) {
        this.pendingIntentProvider = pendingIntentProvider;
        this.optionsProvider = optionsProvider;
        this.settingsProvider = settingsProvider;
        this.geofencingClientProvider = geofencingClientProvider;
        this.clockProvider = clockProvider;
        this.storeProvider = storeProvider;
        this.loggerProvider = loggerProvider;
        this.configProvider = configProvider;
    }

    @Override // app.provider.Provider2
    public GeofenceManager get() {
        // Field names do not match what each provider supplies. For example, clockProvider yields
        // a FusedLocationTracker, loggerProvider a WakeUpModule and configProvider an EventLogger.
        // A provider returning any other type fails here with a ClassCastException.
        return newGeofenceScanner((PendingIntent) this.pendingIntentProvider.get(), (EventProcessor) this.optionsProvider.get(), (TimeController) this.settingsProvider.get(), (GeofencingClient) this.geofencingClientProvider.get(), (FusedLocationTracker) this.clockProvider.get(), (EventBus) this.storeProvider.get(), (WakeUpModule) this.loggerProvider.get(), (EventLogger) this.configProvider.get());
    }

    /**
     * Arguments are passed through in the exact order GeofenceManager's constructor takes them, so
     * reordering parameters here changes which dependency lands where.
     */
    public static GeofenceManager newGeofenceScanner(PendingIntent pendingIntent, EventProcessor eventProcessor, TimeController timeController, GeofencingClient geofencingClient, FusedLocationTracker fusedLocationTracker, EventBus eventBus, WakeUpModule wakeUpModule, EventLogger eventLogger) {
        return new GeofenceManager(pendingIntent, eventProcessor, timeController, geofencingClient, fusedLocationTracker, eventBus, wakeUpModule, eventLogger);
    }

    /**
     * The parameter order must match the constructor, since every argument has the same Provider2
     * type and a swap would still compile.
     */
    public static GeofenceScannerProvider create(Provider2 pendingIntentProvider, Provider2 optionsProvider, Provider2 settingsProvider, Provider2 geofencingClientProvider, Provider2 clockProvider, Provider2 storeProvider, Provider2 loggerProvider, Provider2 configProvider) {
        return new GeofenceScannerProvider(pendingIntentProvider, optionsProvider, settingsProvider, geofencingClientProvider, clockProvider, storeProvider, loggerProvider, configProvider);
    }
}
