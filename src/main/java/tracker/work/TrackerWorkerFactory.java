package tracker.work;

import androidx.work.c0_2;

import session.Session;

import javax.inject.Provider;

/**
 * Each get() builds a new TrackerCheckerWorkSpec from the two wrapped providers' current values.
 */
public final class TrackerWorkerFactory implements Provider {
    private final Provider firstProvider;
    private final Provider secondProvider;

    public TrackerWorkerFactory(Provider firstProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static TrackerCheckerWorkSpec newInstance(Session session, c0_2 workManager) {
        return new TrackerCheckerWorkSpec(session, workManager);
    }

    public static TrackerWorkerFactory create(Provider firstProvider, Provider secondProvider) {
        return new TrackerWorkerFactory(firstProvider, secondProvider);
    }

    @Override // javax.inject.Provider
    public TrackerCheckerWorkSpec get() {
        // first must yield a Session, second a c0_2. A mismatch throws ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (c0_2) this.secondProvider.get());
    }
}
