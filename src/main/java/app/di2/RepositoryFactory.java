/*
 * Supplies a SleepModule made by LocationModule.provideAccelerometerFilter from the TimeController
 * that busProvider yields. Each get() resolves the controller and calls the module again, holding
 * nothing.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.sleep.SleepModule;
import app.time.TimeController;

public final class RepositoryFactory implements Provider {
    private final LocationModule module;
    private final Provider busProvider;

    public RepositoryFactory(LocationModule module, Provider busProvider) {
        this.module = module;
        this.busProvider = busProvider;
    }

    public static RepositoryFactory create(LocationModule module, Provider busProvider) {
        return new RepositoryFactory(module, busProvider);
    }

    public static SleepModule provideRepository(LocationModule instance, TimeController controller) {
        return Preconditions.checkNotNullFromProvides(instance.provideAccelerometerFilter(controller));
    }

    @Override
    public SleepModule get() {
        // A non-TimeController fails the cast with ClassCastException, and a null from the module
        // throws NullPointerException.
        return provideRepository(module, (TimeController) busProvider.get());
    }
}
