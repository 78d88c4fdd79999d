/*
 * Builds an EventsRepository through AppModule.provideTrackerRepository from a DatabaseProvider
 * and a DispatcherProvider, each resolved from its own provider. Nothing is cached, so each get()
 * resolves both inputs and calls the module again.
 */
package app.di2;

import dagger.internal.Preconditions;
import app.coroutines.DispatcherProvider;
import app.database.DatabaseProvider;
import javax.inject.Provider;
import app.repository.EventsRepository;

public final class ProcessorFactory implements Provider {
    private final AppModule module;
    /**
     * Must yield the DatabaseProvider, and listenerProvider must yield the DispatcherProvider. A
     * swap compiles but fails in get() with ClassCastException.
     */
    private final Provider sessionProvider;
    private final Provider listenerProvider;

    public ProcessorFactory(AppModule module, Provider sessionProvider, Provider listenerProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
        this.listenerProvider = listenerProvider;
    }

    public static ProcessorFactory create(AppModule module, Provider sessionProvider, Provider listenerProvider) {
        return new ProcessorFactory(module, sessionProvider, listenerProvider);
    }

    public static EventsRepository provideProcessor(AppModule instance, DatabaseProvider db, DispatcherProvider dispatchers) {
        return Preconditions.checkNotNullFromProvides(instance.provideTrackerRepository(db, dispatchers));
    }

    @Override
    public EventsRepository get() {
        return provideProcessor(module, (DatabaseProvider) sessionProvider.get(), (DispatcherProvider) listenerProvider.get());
    }
}
