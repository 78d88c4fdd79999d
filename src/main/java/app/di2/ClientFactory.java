/*
 * Supplies an EventBusBuilder from AppModule with no other inputs; get() delegates to the static
 * provideClient, which null-checks the module's result.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBusBuilder;

public final class ClientFactory implements Provider {
    private final AppModule module;

    public ClientFactory(AppModule module) {
        this.module = module;
    }

    public static ClientFactory create(AppModule instance) {
        return new ClientFactory(instance);
    }

    public static EventBusBuilder provideClient(AppModule instance) {
        // Calls AppModule.provideEventBus() and returns it as EventBusBuilder. EventBusFactory calls
        // provideTimeController instead.
        return Preconditions.checkNotNullFromProvides(instance.provideEventBus());
    }

    @Override
    public EventBusBuilder get() {
        // Nothing is cached here: each call re-invokes the module, so sharing depends on
        // AppModule.
        return provideClient(module);
    }
}
