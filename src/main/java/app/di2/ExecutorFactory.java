package app.di2;

import app.checks.NullChecks;
import app.provider.Provider2;
import app.state.StoreFactory;

public final class ExecutorFactory implements Provider2 {
    private final LocationModule module;

    public ExecutorFactory(LocationModule module) {
        this.module = module;
    }

    public static ExecutorFactory create(LocationModule instance) {
        return new ExecutorFactory(instance);
    }

    /**
     * Returns LocationModule.provideSensorEventHandler(), typed as StoreFactory. The module is
     * called again on every get().
     */
    public static StoreFactory provideExecutor(LocationModule instance) {
        return NullChecks.checkProvided(instance.provideSensorEventHandler());
    }

    @Override
    public StoreFactory get() {
        return provideExecutor(module);
    }
}
