@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine2

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Module for starting coroutines.
 */
internal object CoroutineStarter {

    /**
     * Runs [block] right away in the current thread under the thread context of [completion]
     * and resumes [completion] with its outcome, unless the block suspends.
     */
    fun startCoroutine(
        block: (Any?, Continuation<Any?>) -> Any?,
        result: Any?,
        completion: Continuation<Any?>
    ) {
        // Both the block and the outcome go through the continuation returned by the probe, so
        // debug probes see the coroutine as created and resumed.
        val wrapped = probeCoroutineCreated(completion)
        val res = try {
            val context = completion.context
            // Installs the thread-context elements of the completion's context only while the
            // block runs. The finally restores them even when the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                block(result, wrapped)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // A synchronous throw completes the continuation instead of reaching the caller. The
            // return keeps it from also being resumed with a value.
            wrapped.resumeWithException(e)
            return
        }
        // When the block suspends, it resumes the continuation itself later.
        if (res !== COROUTINE_SUSPENDED) wrapped.resume(res)
    }

    /**
     * Runs [block] right away and completes [completion] with its outcome. Returns
     * [COROUTINE_SUSPENDED] if the block suspends or the coroutine still waits for children.
     */
    fun runAndAwait(
        completion: ScopeCoroutine<*>,
        result: Any?,
        block: (Any?, Any?) -> Any?
    ): Any? {
        val o = try {
            block(result, completion)
        } catch (exception: Throwable) {
            CompletedExceptionally(exception)
        }
        if (o === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        // COMPLETING_WAITING_CHILDREN means children are still running, so the caller suspends
        // until they finish.
        val state = completion.makeCompletingOnce(o)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        // A failure is rethrown straight to the caller rather than returned.
        if (state is CompletedExceptionally) {
            throw state.cause
        }
        // unboxState strips the internal wrapper from the final state.
        return state.unboxState()
    }
}
