package tracker.work;

import androidx.work.c0_2;

import session.Session;

import provider.Provider2;

/**
 * Each get() builds a new LocationCheckerWorkSpec from the values the two wrapped providers
 * return.
 */
public final class LocationWorkerFactory implements Provider2 {
    private final Provider2 firstProvider;
    private final Provider2 secondProvider;

    public LocationWorkerFactory(Provider2 firstProvider, Provider2 secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static LocationCheckerWorkSpec newInstance(Session session, c0_2 workManager) {
        return new LocationCheckerWorkSpec(session, workManager);
    }

    public static LocationWorkerFactory create(Provider2 firstProvider, Provider2 secondProvider) {
        return new LocationWorkerFactory(firstProvider, secondProvider);
    }

    @Override // provider.Provider2
    public LocationCheckerWorkSpec get() {
        // first must yield a Session, second a c0_2. Any other type throws ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (c0_2) this.secondProvider.get());
    }
}
