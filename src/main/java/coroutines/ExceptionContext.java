/*
 * Wraps a coroutine context and carries a throwable in a public field. Every CoroutineContext
 * operation is forwarded unchanged to the wrapped context.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Erweiterung des Coroutinen-Kontexts, um bei Bedarf die Exception erhalten zu können.
 */
public final class ExceptionContext implements CoroutineContext {

    public final Throwable exception;

    private final CoroutineContext delegate;

    public ExceptionContext(Throwable exception, CoroutineContext delegate) {
        this.exception = exception;
        this.delegate = delegate;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // plus, minusKey and get return whatever the delegate returns, so the throwable is not
        // carried into combined or reduced contexts; only this wrapper exposes it.
        return delegate.plus(context);
    }
}
