package app.di2;

import app.checks.NullChecks;
import app.provider.Provider2;
import app.sleep.WakeUpModule;
import app.time.TimeController;

public final class MapperFactory implements Provider2 {
    private final LocationModule module;
    private final Provider2 busProvider;

    public MapperFactory(LocationModule module, Provider2 busProvider) {
        this.module = module;
        this.busProvider = busProvider;
    }

    public static MapperFactory create(LocationModule module, Provider2 busProvider) {
        return new MapperFactory(module, busProvider);
    }

    /**
     * Builds the WakeUpModule through LocationModule.provideMagnetometerFilter. busProvider must
     * yield a TimeController, or get() throws ClassCastException.
     */
    public static WakeUpModule provideMapper(LocationModule instance, TimeController controller) {
        return NullChecks.checkProvided(instance.provideMagnetometerFilter(controller));
    }

    @Override
    public WakeUpModule get() {
        return provideMapper(module, (TimeController) busProvider.get());
    }
}
