/*
 * Builds a new TrackerCheckerWorkSpec on each get call from a Session supplied by the first
 * provider and a WorkManager supplied by the second. create matches the constructor, and
 * newInstance skips the providers when the caller has both objects.
 */
package tracker.work;

import androidx.work.WorkManager;

import app.session.Session;

import javax.inject.Provider;

public final class TrackerWorkerFactory implements Provider {
    private final Provider firstProvider;
    private final Provider secondProvider;

    public TrackerWorkerFactory(Provider firstProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    /**
     * Every call yields a separate spec; none is cached.
     */
    public static TrackerCheckerWorkSpec newInstance(Session session, WorkManager workManager) {
        return new TrackerCheckerWorkSpec(session, workManager);
    }

    public static TrackerWorkerFactory create(Provider firstProvider, Provider secondProvider) {
        return new TrackerWorkerFactory(firstProvider, secondProvider);
    }

    /**
     * Calls first then second, once each; the raw Provider type leaves the casts to be checked at
     * runtime.
     */
    @Override // javax.inject.Provider
    public TrackerCheckerWorkSpec get() {
        // first must yield a Session, second a WorkManager. A mismatch throws ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (WorkManager) this.secondProvider.get());
    }
}
