/*
 * Singleton continuation with an empty coroutine context; resumeWith discards every result or
 * failure passed to it.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Continuation, die nichts tut.
 */
final class EmptyContinuation implements Continuation {

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final CoroutineContext CONTEXT = EmptyCoroutineContext.INSTANCE;

    /**
     * Private, so INSTANCE is the only instance.
     */
    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return CONTEXT;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
