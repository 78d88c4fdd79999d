package app.config;

import app.session.Session;
import app.inject.Provider2;

public final class FactoryProvider implements Provider2 {
    private final Provider2 delegate;

    public FactoryProvider(Provider2 delegate) {
        this.delegate = delegate;
    }

    public static SessionIdGenerator create(Session session) {
        return new SessionIdGenerator(session);
    }

    /**
     * Each call queries the delegate again and builds a new SessionIdGenerator. The cast throws if
     * the delegate yields no Session.
     */
    @Override
    public SessionIdGenerator get() {
        return create((Session) this.delegate.get());
    }

    public static FactoryProvider of(Provider2 delegate) {
        return new FactoryProvider(delegate);
    }
}
