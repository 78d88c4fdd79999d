/*
 * Select contract: try to select a result, and list the continuations registered for an input.
 */
package coroutines;

import kotlin.coroutines.Continuation;

public abstract class SelectInstance {
    public abstract boolean trySelect(Object result);

    public abstract Continuation[] getRegistrations(Object input);
}
