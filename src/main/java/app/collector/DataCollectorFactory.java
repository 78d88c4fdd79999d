package app.collector;

import app.coroutines.DispatcherProvider;
import app.timer.AsyncTimer;
import javax.inject.Provider;

/**
 * Builds a new AsyncTimer on each get(): each user of it has its own.
 */
public final class DataCollectorFactory implements Provider {
    private final Provider dispatcherProviderProvider;

    public DataCollectorFactory(Provider dispatcherProviderProvider) {
        this.dispatcherProviderProvider = dispatcherProviderProvider;
    }

    public static DataCollectorFactory create(Provider dispatcherProviderProvider) {
        return new DataCollectorFactory(dispatcherProviderProvider);
    }

    @Override
    public AsyncTimer get() {
        return new AsyncTimer((DispatcherProvider) dispatcherProviderProvider.get());
    }
}
