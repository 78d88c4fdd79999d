package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.service.ServiceConfig;

public final class ClientFactory implements Provider {
    private final AppModule module;

    public ClientFactory(AppModule module) {
        this.module = module;
    }

    public static ClientFactory create(AppModule instance) {
        return new ClientFactory(instance);
    }

    public static ServiceConfig provideClient(AppModule instance) {
        // Calls AppModule.provideEventBus() and returns it as ServiceConfig. EventBusFactory calls
        // provideTimeController instead.
        return Preconditions.checkNotNullFromProvides(instance.provideEventBus());
    }

    @Override
    public ServiceConfig get() {
        return provideClient(module);
    }
}
