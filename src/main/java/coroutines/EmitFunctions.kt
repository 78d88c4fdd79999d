package coroutines

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.d_2

/**
 * The cast exposes suspend emit as a plain function taking an explicit Continuation.
 */
@Suppress("UNCHECKED_CAST")
val emitFunction = d_2<Any?>::emit as Function3<d_2<Any?>, Any?, Continuation<Unit>, Any?>
