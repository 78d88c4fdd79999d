/*
 * Supplies a StoreFactory from LocationModule.provideSensorEventHandler with no other inputs;
 * get() delegates to the static provideExecutor every time.
 */
package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.state.StoreFactory;

public final class ExecutorFactory implements Provider {
    private final LocationModule module;

    public ExecutorFactory(LocationModule module) {
        this.module = module;
    }

    public static ExecutorFactory create(LocationModule instance) {
        return new ExecutorFactory(instance);
    }

    public static StoreFactory provideExecutor(LocationModule instance) {
        // Throws NullPointerException if the module returns null, so get() never yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideSensorEventHandler());
    }

    @Override
    public StoreFactory get() {
        return provideExecutor(module);
    }
}
