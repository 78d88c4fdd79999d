package app.di2;

import android.app.Application;

import androidx.room.RoomDatabase;

import dagger.internal.Preconditions;
import app.database.DatabaseProvider;
import javax.inject.Provider;
import factories.SecureSessionStore;

/**
 * Builds the DatabaseProvider through AppModule.provideTrackerDatabase from the Application, an
 * RoomDatabase.Builder value and a SecureSessionStore.
 */
public final class RecorderFactory implements Provider {
    private final AppModule module;
    private final Provider applicationProvider;
    private final Provider databaseProvider;
    private final Provider listenerProvider;

    /**
     * The providers are positional and untyped. databaseProvider must yield RoomDatabase.Builder and
     * listenerProvider a SecureSessionStore. A mismatch shows up only when get() runs.
     */
    public RecorderFactory(AppModule module, Provider applicationProvider, Provider databaseProvider, Provider listenerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.databaseProvider = databaseProvider;
        this.listenerProvider = listenerProvider;
    }

    public static DatabaseProvider provideRecorder(AppModule instance, Application app, RoomDatabase.Builder builder, SecureSessionStore store) {
        return Preconditions.checkNotNullFromProvides(instance.provideTrackerDatabase(app, builder, store));
    }

    public static RecorderFactory create(AppModule module, Provider applicationProvider, Provider databaseProvider, Provider listenerProvider) {
        return new RecorderFactory(module, applicationProvider, databaseProvider, listenerProvider);
    }

    @Override
    public DatabaseProvider get() {
        // Providers are queried left to right, and the first failing cast stops the later ones
        // from being called.
        return provideRecorder(module, (Application) applicationProvider.get(), (RoomDatabase.Builder) databaseProvider.get(), (SecureSessionStore) listenerProvider.get());
    }
}
