package app.di2;

import android.app.Application;

import androidx.room.RoomDatabase;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the RoomDatabase.Builder value that AppModule builds from the Application. This class keeps no
 * instance, so each get() returns whatever the module returns at that time.
 */
public final class DatabaseBuilderFactory implements Provider {
    private final AppModule module;
    private final Provider applicationProvider;

    public DatabaseBuilderFactory(AppModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static RoomDatabase.Builder provideDatabaseBuilder(AppModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideDatabaseBuilder(app));
    }

    public static DatabaseBuilderFactory create(AppModule module, Provider applicationProvider) {
        return new DatabaseBuilderFactory(module, applicationProvider);
    }

    @Override
    public RoomDatabase.Builder get() {
        // The cast fails at run time if applicationProvider yields a non-Application.
        return provideDatabaseBuilder(module, (Application) applicationProvider.get());
    }
}
