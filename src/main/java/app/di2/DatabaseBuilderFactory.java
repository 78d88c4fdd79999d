package app.di2;

import android.app.Application;

import androidx.room.x0_2;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the x0_2.a_2 value that AppModule builds from the Application. This class keeps no
 * instance, so each get() returns whatever the module returns at that time.
 */
public final class DatabaseBuilderFactory implements Provider {
    private final AppModule module;
    private final Provider applicationProvider;

    public DatabaseBuilderFactory(AppModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static x0_2.a_2 provideDatabaseBuilder(AppModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideDatabaseBuilder(app));
    }

    public static DatabaseBuilderFactory create(AppModule module, Provider applicationProvider) {
        return new DatabaseBuilderFactory(module, applicationProvider);
    }

    @Override
    public x0_2.a_2 get() {
        // The cast fails at run time if applicationProvider yields a non-Application.
        return provideDatabaseBuilder(module, (Application) applicationProvider.get());
    }
}
