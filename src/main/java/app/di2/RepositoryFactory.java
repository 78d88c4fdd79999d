package app.di2;

import app.checks.NullChecks;
import app.provider.Provider2;
import app.sleep.SleepModule;
import app.time.TimeController;

public final class RepositoryFactory implements Provider2 {
    private final LocationModule module;
    private final Provider2 busProvider;

    public RepositoryFactory(LocationModule module, Provider2 busProvider) {
        this.module = module;
        this.busProvider = busProvider;
    }

    public static RepositoryFactory create(LocationModule module, Provider2 busProvider) {
        return new RepositoryFactory(module, busProvider);
    }

    /**
     * Builds the SleepModule through LocationModule.provideAccelerometerFilter from a
     * TimeController.
     */
    public static SleepModule provideRepository(LocationModule instance, TimeController controller) {
        return NullChecks.checkProvided(instance.provideAccelerometerFilter(controller));
    }

    @Override
    public SleepModule get() {
        // busProvider must yield a TimeController, or this cast throws ClassCastException.
        return provideRepository(module, (TimeController) busProvider.get());
    }
}
