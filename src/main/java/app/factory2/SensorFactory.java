package app.factory2;

import javax.inject.Provider;

/**
 * Builds a new EventDownsampling on each get().
 */
public final class SensorFactory implements Provider<EventDownsampling> {
    public static SensorFactory create() {
        return new SensorFactory();
    }

    @Override
    public EventDownsampling get() {
        return new EventDownsampling();
    }
}
