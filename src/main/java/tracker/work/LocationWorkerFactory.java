/*
 * Builds a new LocationCheckerWorkSpec on each get call from a Session supplied by the first
 * provider and a WorkManager supplied by the second. create is the same as the constructor, and
 * newInstance builds a spec from objects the caller already holds.
 */
package tracker.work;

import androidx.work.WorkManager;

import app.session.Session;

import javax.inject.Provider;

public final class LocationWorkerFactory implements Provider {
    private final Provider firstProvider;
    private final Provider secondProvider;

    public LocationWorkerFactory(Provider firstProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    /**
     * A new spec is created on every call; none is reused.
     */
    public static LocationCheckerWorkSpec newInstance(Session session, WorkManager workManager) {
        return new LocationCheckerWorkSpec(session, workManager);
    }

    public static LocationWorkerFactory create(Provider firstProvider, Provider secondProvider) {
        return new LocationWorkerFactory(firstProvider, secondProvider);
    }

    /**
     * Calls first then second, once each; with raw Provider types the casts are checked only at
     * runtime.
     */
    @Override // javax.inject.Provider
    public LocationCheckerWorkSpec get() {
        // first must yield a Session, second a WorkManager. Any other type throws ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (WorkManager) this.secondProvider.get());
    }
}
