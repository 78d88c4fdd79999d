/*
 * Supplies StepTracker instances for dependency injection. Each get() pulls one value from each of
 * six providers, casts them to SensorManager, TimeController, WakeUpModule, PowerState,
 * BuildInfoProvider and EventDispatcher in that order, and passes them to createHandler, which
 * constructs a new StepTracker. The static create takes the six providers in the same order, and
 * nothing is cached, so every get() yields a new object.
 */
package app.sensor;

import android.hardware.SensorManager;

import app.device.PowerState;
import app.events.EventDispatcher;
import app.factory.BuildInfoProvider;
import javax.inject.Provider;
import app.time.TimeController;
import app.sleep.WakeUpModule;

public final class SensorComponentProvider implements Provider {
    private final Provider sensorManagerProvider;
    private final Provider eventBusProvider;
    private final Provider dispatcherProvider;
    private final Provider storeProvider;
    private final Provider settingsProvider;
    private final Provider clientProvider;

    public SensorComponentProvider(Provider sensorManagerProvider, Provider eventBusProvider, Provider dispatcherProvider, Provider storeProvider, Provider settingsProvider, Provider clientProvider) {
        this.sensorManagerProvider = sensorManagerProvider;
        this.eventBusProvider = eventBusProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.storeProvider = storeProvider;
        this.settingsProvider = settingsProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * Parameter names follow the provider field names, not the types; only the argument position
     * decides which dependency StepTracker receives.
     */
    public static StepTracker createHandler(SensorManager sensorManager, TimeController eventBus, WakeUpModule dispatcher, PowerState store, BuildInfoProvider settings, EventDispatcher client) {
        return new StepTracker(sensorManager, eventBus, dispatcher, store, settings, client);
    }

    public static SensorComponentProvider create(Provider sensorManagerProvider, Provider eventBusProvider, Provider dispatcherProvider, Provider storeProvider, Provider settingsProvider, Provider clientProvider) {
        return new SensorComponentProvider(sensorManagerProvider, eventBusProvider, dispatcherProvider, storeProvider, settingsProvider, clientProvider);
    }

    @Override 
    public StepTracker get() {
        // The position, not the field name, decides each cast; for example, eventBusProvider must
        // supply a TimeController. A provider returning another type throws ClassCastException
        // here, at get() time rather than at construction.
        return createHandler((SensorManager) sensorManagerProvider.get(), (TimeController) eventBusProvider.get(), (WakeUpModule) dispatcherProvider.get(), (PowerState) storeProvider.get(), (BuildInfoProvider) settingsProvider.get(), (EventDispatcher) clientProvider.get());
    }
}
