package tracker.work;

import androidx.work.c0_2;

import provider.Provider2;

/**
 * Each get() builds a new OnDemandTransmitterScheduler from the single wrapped provider.
 */
public final class SingleWorkerFactory implements Provider2 {
    private final Provider2 provider;

    public SingleWorkerFactory(Provider2 provider) {
        this.provider = provider;
    }

    public static OnDemandTransmitterScheduler newInstance(c0_2 workManager) {
        return new OnDemandTransmitterScheduler(workManager);
    }

    public static SingleWorkerFactory create(Provider2 provider) {
        return new SingleWorkerFactory(provider);
    }

    @Override // provider.Provider2
    public OnDemandTransmitterScheduler get() {
        // The provider must yield a c0_2, or this throws ClassCastException.
        return newInstance((c0_2) this.provider.get());
    }
}
