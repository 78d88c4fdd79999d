/*
 * Supplies a WakeUpModule made by LocationModule.provideMagnetometerFilter from the TimeController
 * that busProvider yields. Each get() resolves the controller and calls the module again; nothing
 * is cached.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.sleep.WakeUpModule;
import app.time.TimeController;

public final class MapperFactory implements Provider {
    private final LocationModule module;
    /**
     * Must yield a TimeController; anything else fails the cast in get() with ClassCastException.
     */
    private final Provider busProvider;

    public MapperFactory(LocationModule module, Provider busProvider) {
        this.module = module;
        this.busProvider = busProvider;
    }

    public static MapperFactory create(LocationModule module, Provider busProvider) {
        return new MapperFactory(module, busProvider);
    }

    public static WakeUpModule provideMapper(LocationModule instance, TimeController controller) {
        return Preconditions.checkNotNullFromProvides(instance.provideMagnetometerFilter(controller));
    }

    @Override
    public WakeUpModule get() {
        return provideMapper(module, (TimeController) busProvider.get());
    }
}
