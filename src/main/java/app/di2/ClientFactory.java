package app.di2;

import app.checks.NullChecks;
import app.provider.Provider2;
import app.service.ServiceConfig;

public final class ClientFactory implements Provider2 {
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
        return NullChecks.checkProvided(instance.provideEventBus());
    }

    @Override
    public ServiceConfig get() {
        return provideClient(module);
    }
}
