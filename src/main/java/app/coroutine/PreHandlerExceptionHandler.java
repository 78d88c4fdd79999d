/*
 * Forwards an uncaught coroutine exception to the thread's uncaught-exception pre-handler, but
 * only on Android API levels 26 and 27; on any other level it does nothing. The pre-handler is
 * reached through a static method on Thread that is looked up by reflection. The lookup result is
 * cached in a volatile field, with the handler instance itself as the marker for "not looked up
 * yet".
 */
package app.coroutine;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

  // holds this until the pre-handler method was looked up, then the method or null
  private volatile Object preHandler = this;


  public PreHandlerExceptionHandler() {
    // Registers this element under the exception-handler key so a coroutine context containing it
    // finds it as its exception handler.
    super(Key);
  }

  /**
   * The first call does the reflective lookup, and later calls return the cached Method or null. A
   * method that is missing or is not public static caches null, so the lookup is never retried.
   * Two threads racing on the first call may both look it up.
   */
  private final Method findPreHandler() {
    Object preHandlerCached = this.preHandler;
    if (preHandlerCached != this) {
      return (Method) preHandlerCached;
    } else {
      Method preHandlerMethod = null;

      try {
        Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
        boolean isPublic = Modifier.isPublic(declaredMethod.getModifiers());
        boolean isStatic = Modifier.isStatic(declaredMethod.getModifiers());
        if (isPublic && isStatic) {
          preHandlerMethod = declaredMethod;
        }
      } catch (Throwable throwable) {
      }

      this.preHandler = preHandlerMethod;
      return preHandlerMethod;
    }
  }

  @Override
  public void handleException(CoroutineContext context, Throwable exception) {
    if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
      Object handlerObject = null;
      Thread.UncaughtExceptionHandler preHandler = null;
      Method preHandlerMethod = this.findPreHandler();
      if (preHandlerMethod != null) {
        try {
          // Static method, so there is no receiver. Reflection failures are rethrown unchecked.
          handlerObject = preHandlerMethod.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
          throw new RuntimeException(e);
        }
      }

      // A null result or any object of another type is ignored.
      if (handlerObject instanceof Thread.UncaughtExceptionHandler) {
        preHandler = (Thread.UncaughtExceptionHandler) handlerObject;
      }

      if (preHandler != null) {
        preHandler.uncaughtException(Thread.currentThread(), exception);
      }
    }

  }
}
