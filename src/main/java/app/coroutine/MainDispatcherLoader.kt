/*
 * Builds the main-thread dispatcher once, on first access to the object, from a Handler on the
 * main Looper created in async mode. createHandler chooses how to get that Handler from the API
 * level and reflection.
 */
package app.coroutine

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherLoader {

    /**
     * runCatching turns any exception from looper lookup, reflection or construction into a null
     * instance, so callers must handle null.
     */
    val instance: MainDispatcher? = runCatching {
        val mainLooper = Looper.getMainLooper()
        val handler = createHandler(mainLooper, true)
        HandlerMainDispatcher(handler)
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // Handler.createAsync only exists from API 28; older versions go through the hidden async constructor.
            if (Build.VERSION.SDK_INT >= 28) {
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    constructor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
