package tracker.work;

import androidx.work.c0_2;

import session.Session;

import provider.Provider2;

/**
 * Each get() builds a new TrackerCheckerWorkSpec from the two wrapped providers' current values.
 */
public final class TrackerWorkerFactory implements Provider2 {
    private final Provider2 firstProvider;
    private final Provider2 secondProvider;

    public TrackerWorkerFactory(Provider2 firstProvider, Provider2 secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static TrackerCheckerWorkSpec newInstance(Session session, c0_2 workManager) {
        return new TrackerCheckerWorkSpec(session, workManager);
    }

    public static TrackerWorkerFactory create(Provider2 firstProvider, Provider2 secondProvider) {
        return new TrackerWorkerFactory(firstProvider, secondProvider);
    }

    @Override // provider.Provider2
    public TrackerCheckerWorkSpec get() {
        // first must yield a Session, second a c0_2. A mismatch throws ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (c0_2) this.secondProvider.get());
    }
}
