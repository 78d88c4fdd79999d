package tracker.work;

import androidx.work.c0_2;

import session.Session;

import provider.Provider2;

/**
 * Each get() builds a new BatteryCheckerWorkSpec from the values the two wrapped providers return.
 */
public final class PairedWorkerFactory implements Provider2 {
    private final Provider2 firstProvider;
    private final Provider2 secondProvider;

    public PairedWorkerFactory(Provider2 firstProvider, Provider2 secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static BatteryCheckerWorkSpec newInstance(Session session, c0_2 workManager) {
        return new BatteryCheckerWorkSpec(session, workManager);
    }

    public static PairedWorkerFactory create(Provider2 firstProvider, Provider2 secondProvider) {
        return new PairedWorkerFactory(firstProvider, secondProvider);
    }

    @Override // provider.Provider2
    public BatteryCheckerWorkSpec get() {
        // The order is fixed: first must yield a Session, second a c0_2. Any other type throws
        // ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (c0_2) this.secondProvider.get());
    }
}
