package app.di2;

import app.checks.NullChecks;
import app.coroutines.DispatcherProvider;
import app.database.DatabaseProvider;
import app.provider.Provider2;
import app.repository.EventsRepository;

/**
 * Builds the EventsRepository through AppModule.provideTrackerRepository from a DatabaseProvider
 * and a DispatcherProvider.
 */
public final class ProcessorFactory implements Provider2 {
    private final AppModule module;
    private final Provider2 sessionProvider;
    private final Provider2 listenerProvider;

    public ProcessorFactory(AppModule module, Provider2 sessionProvider, Provider2 listenerProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
        this.listenerProvider = listenerProvider;
    }

    public static ProcessorFactory create(AppModule module, Provider2 sessionProvider, Provider2 listenerProvider) {
        return new ProcessorFactory(module, sessionProvider, listenerProvider);
    }

    public static EventsRepository provideProcessor(AppModule instance, DatabaseProvider db, DispatcherProvider dispatchers) {
        return NullChecks.checkProvided(instance.provideTrackerRepository(db, dispatchers));
    }

    @Override
    public EventsRepository get() {
        // sessionProvider must yield a DatabaseProvider and listenerProvider a DispatcherProvider.
        // Both are untyped, so a swap is caught only here, at run time.
        return provideProcessor(module, (DatabaseProvider) sessionProvider.get(), (DispatcherProvider) listenerProvider.get());
    }
}
