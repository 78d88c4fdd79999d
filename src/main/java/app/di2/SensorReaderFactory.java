/*
 * Builds an AccelerationTracker through LocationModule.provideSensorDataCollector from a
 * SensorManager, an EventDownsampling, an EventProcessor and a TimeController, each resolved from
 * its own provider. The static provideSensorReader holds the module call and the null check, while
 * get() resolves, casts and forwards the inputs in that fixed order. Nothing is cached, so each
 * get() resolves all four inputs again and asks the module for a new result.
 */
package app.di2;

import android.hardware.SensorManager;

import dagger.internal.Preconditions;
import app.factory2.EventDownsampling;
import app.inject.EventProcessor;
import javax.inject.Provider;
import app.sensor.AccelerationTracker;
import app.time.TimeController;

public final class SensorReaderFactory implements Provider {
    private final LocationModule module;
    private final Provider sensorManagerProvider;
    private final Provider sensorProvider;
    private final Provider callbackProvider;
    private final Provider configProvider;

    /**
     * Expected types by position are SensorManager, EventDownsampling, EventProcessor and
     * TimeController. Swapping any two compiles but fails when get() runs.
     */
    public SensorReaderFactory(LocationModule module, Provider sensorManagerProvider, Provider sensorProvider, Provider callbackProvider, Provider configProvider) {
        this.module = module;
        this.sensorManagerProvider = sensorManagerProvider;
        this.sensorProvider = sensorProvider;
        this.callbackProvider = callbackProvider;
        this.configProvider = configProvider;
    }

    public static SensorReaderFactory create(LocationModule module, Provider sensorManagerProvider, Provider sensorProvider, Provider callbackProvider, Provider configProvider) {
        return new SensorReaderFactory(module, sensorManagerProvider, sensorProvider, callbackProvider, configProvider);
    }

    public static AccelerationTracker provideSensorReader(LocationModule instance, SensorManager manager, EventDownsampling factory, EventProcessor processor, TimeController controller) {
        // Null from the module throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideSensorDataCollector(manager, factory, processor, controller));
    }

    @Override
    public AccelerationTracker get() {
        // Arguments are resolved left to right, so a provider that throws stops the later ones
        // from being called. A mismatched type fails its cast with ClassCastException.
        return provideSensorReader(module, (SensorManager) sensorManagerProvider.get(), (EventDownsampling) sensorProvider.get(), (EventProcessor) callbackProvider.get(), (TimeController) configProvider.get());
    }
}
