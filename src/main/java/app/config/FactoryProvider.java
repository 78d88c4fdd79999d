/*
 * Provider that builds a new SessionIdGenerator on every get call, taking the Session from the
 * wrapped delegate provider. The static create builds one directly from a Session that is already
 * at hand, and of wraps a delegate.
 */
package app.config;

import app.session.Session;
import javax.inject.Provider;

public final class FactoryProvider implements Provider {
    private final Provider delegate;

    public FactoryProvider(Provider delegate) {
        this.delegate = delegate;
    }

    public static SessionIdGenerator create(Session session) {
        return new SessionIdGenerator(session);
    }

    @Override
    public SessionIdGenerator get() {
        return create((Session) this.delegate.get());
    }

    public static FactoryProvider of(Provider delegate) {
        return new FactoryProvider(delegate);
    }
}
