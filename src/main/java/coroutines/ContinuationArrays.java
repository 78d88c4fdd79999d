/*
 * Shared zero-length Continuation array that can be reused wherever an empty array is needed.
 */
package coroutines;

import kotlin.coroutines.Continuation;

/**
 * Konstante für leere Continuation-Arrays.
 */
public abstract class ContinuationArrays {
    public static final Continuation[] EMPTY = new Continuation[0];
}
