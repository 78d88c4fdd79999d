/*
 * Starts coroutines and suspended continuations by intercepting them and resuming them once with
 * Unit through the kotlinx cancellable resume path. If that start fails, the failure is first
 * delivered to a completion continuation and then rethrown to the caller. The `$default` variant
 * fills in the optional cancellation handler and then delegates to startCoroutine. The private
 * helpers carry a failure into a Result and rethrow checked exceptions without declaring them.
 */
package app.coroutine2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStartKt {
   public static final void startContinuation(Continuation continuation, Continuation fatalCompletion) {
      try {
         // Interception wraps the continuation with its context's dispatcher, so the resume below
         // may run on another thread rather than in this call.
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
      } catch (Throwable e) {
         // Any throwable from interception or resumption goes to fatalCompletion, not to the
         // started continuation, and then propagates out of this method.
         resumeWithException(fatalCompletion, e);
      }
   }

   public static final void startCoroutine(
      Function2 function2, Object receiver, Continuation completion, Function1 onCancellation
   ) {
      try {
         // Builds the state machine from the suspending lambda, with receiver as its receiver and
         // completion as the continuation that gets its final result; nothing runs until the
         // resume below.
         Continuation coroutine = IntrinsicsKt.createCoroutineUnintercepted(function2, receiver, completion);
         Function1 cancellationHandler = onCancellation;
         Result.Companion companion = Result.Companion;
         // kotlinx-coroutines 1.10 resumes without an onCancellation handler; a dropped Unit needs no cleanup.
         DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(coroutine), Unit.INSTANCE);
      } catch (Throwable e) {
         // The failure reaches the same completion that would otherwise receive the coroutine's
         // result, so a caller sees it both there and as a thrown exception.
         resumeWithException(completion, e);
      }
   }

   // Variant that applies the default (null) cancellation handler when bit 4 of the mask is set.
   public static void startCoroutine$default(Function2 function2, Object receiver, Continuation completion, Function1 function1, int bitmask, Object obj) {
      if ((bitmask & 4) != 0) {
         function1 = null;
      }

      // Other mask bits and the trailing object argument have no effect here.
      startCoroutine(function2, receiver, completion, function1);
   }

   // Resumes the completion with the failure, then rethrows it.
   private static final void resumeWithException(Continuation $this$resumeWithException, Throwable exception) {
      try {
         Result.Companion companion = Result.Companion;
         // The completion must be resumed before the throw, because the throw leaves this method
         // immediately.
         $this$resumeWithException.resumeWith(ResultKt.createFailure(exception));
         throw exception;
      } catch (Throwable thrown) {
         // This also catches the deliberate throw above. If resumeWith itself fails, that newer
         // throwable replaces the original exception.
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Generic erasure turns the cast into a no-op, so checked throwables pass through unchanged.
      // The declared return type lets callers write `throw rethrow(...)` to satisfy flow analysis.
      throw (T) thrown;
   }
}
