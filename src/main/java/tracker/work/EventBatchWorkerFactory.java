/*
 * Builds a fresh EventBatchTransmitterWorkSpec on each get call, taking a Session from the first
 * provider and a WorkManager from the second. create and the constructor do the same thing.
 * newInstance skips the providers for callers that already hold both objects.
 */
package tracker.work;

import androidx.work.WorkManager;

import app.session.Session;

import javax.inject.Provider;

public final class EventBatchWorkerFactory implements Provider {
    private final Provider firstProvider;
    private final Provider secondProvider;

    public EventBatchWorkerFactory(Provider firstProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    /**
     * Each call creates a new spec; nothing is cached.
     */
    public static EventBatchTransmitterWorkSpec newInstance(Session session, WorkManager workManager) {
        return new EventBatchTransmitterWorkSpec(session, workManager);
    }

    public static EventBatchWorkerFactory create(Provider firstProvider, Provider secondProvider) {
        return new EventBatchWorkerFactory(firstProvider, secondProvider);
    }

    /**
     * Both providers are called once per get, first before second; the raw Provider type leaves
     * the casts unchecked until runtime.
     */
    @Override // javax.inject.Provider
    public EventBatchTransmitterWorkSpec get() {
        // first must yield a Session, second a WorkManager. A mismatch throws ClassCastException.
        return newInstance((Session) this.firstProvider.get(), (WorkManager) this.secondProvider.get());
    }
}
