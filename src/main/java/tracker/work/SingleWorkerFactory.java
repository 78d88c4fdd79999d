/*
 * Builds a new OnDemandTransmitterScheduler on each get call from the WorkManager its single
 * provider supplies. create matches the constructor, and newInstance takes the WorkManager
 * directly.
 */
package tracker.work;

import androidx.work.WorkManager;

import javax.inject.Provider;

public final class SingleWorkerFactory implements Provider {
    private final Provider provider;

    public SingleWorkerFactory(Provider provider) {
        this.provider = provider;
    }

    /**
     * Each call creates a new scheduler.
     */
    public static OnDemandTransmitterScheduler newInstance(WorkManager workManager) {
        return new OnDemandTransmitterScheduler(workManager);
    }

    public static SingleWorkerFactory create(Provider provider) {
        return new SingleWorkerFactory(provider);
    }

    /**
     * The provider is called once per get.
     */
    @Override // javax.inject.Provider
    public OnDemandTransmitterScheduler get() {
        // The provider must yield a WorkManager, or this throws ClassCastException.
        return newInstance((WorkManager) this.provider.get());
    }
}
