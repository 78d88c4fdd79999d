/*
 * Supplies a TimeController from AppModule.provideTimeController, with no other inputs; each get()
 * calls the static provideEventBus with the stored module.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.time.TimeController;

public final class EventBusFactory implements Provider {
    private final AppModule module;

    public EventBusFactory(AppModule module) {
        this.module = module;
    }

    public static EventBusFactory create(AppModule instance) {
        return new EventBusFactory(instance);
    }

    public static TimeController provideEventBus(AppModule instance) {
        // A null result throws NullPointerException here instead of being returned.
        return Preconditions.checkNotNullFromProvides(instance.provideTimeController());
    }

    @Override
    public TimeController get() {
        return provideEventBus(module);
    }
}
