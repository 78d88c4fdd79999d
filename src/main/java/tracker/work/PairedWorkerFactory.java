/*
 * Builds a new BatteryCheckerWorkSpec on each get call from a Session taken from the first
 * provider and a WorkManager taken from the second. create matches the constructor, and
 * newInstance lets callers pass both objects directly.
 */
package tracker.work;

import androidx.work.WorkManager;

import app.session.Session;

import javax.inject.Provider;

public final class PairedWorkerFactory implements Provider {
    private final Provider firstProvider;
    private final Provider secondProvider;

    public PairedWorkerFactory(Provider firstProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    /**
     * Nothing is cached, so each call returns a distinct spec.
     */
    public static BatteryCheckerWorkSpec newInstance(Session session, WorkManager workManager) {
        return new BatteryCheckerWorkSpec(session, workManager);
    }

    public static PairedWorkerFactory create(Provider firstProvider, Provider secondProvider) {
        return new PairedWorkerFactory(firstProvider, secondProvider);
    }

    /**
     * Each get calls both providers once; the raw Provider type defers any type mismatch to the
     * casts.
     */
    @Override // javax.inject.Provider
    public BatteryCheckerWorkSpec get() {
        // The order is fixed: first must yield a Session, second a WorkManager. Any other type throws
        // ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (WorkManager) this.secondProvider.get());
    }
}
