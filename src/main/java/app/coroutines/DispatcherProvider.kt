/*
 * Supplies IO, Default and Main coroutine contexts, each created on first access through a lazy
 * delegate whose initializer is a singleton function object returning the matching Dispatchers
 * value. The properties are open so a subclass can return other contexts. The lazies use Kotlin's
 * default synchronized mode, so concurrent first reads resolve each dispatcher once.
 */
package app.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

open class DispatcherProvider {

    private object IoDispatcherFactory : Function0<CoroutineDispatcher> {
        override fun invoke(): CoroutineDispatcher {
            return Dispatchers.IO
        }
    }

    private object DefaultDispatcherFactory : Function0<CoroutineDispatcher> {
        override fun invoke(): CoroutineDispatcher {
            return Dispatchers.Default
        }
    }

    private object MainDispatcherFactory : Function0<MainCoroutineDispatcher> {
        override fun invoke(): MainCoroutineDispatcher {
            return Dispatchers.Main
        }
    }

    private val mainLazy: Lazy<MainCoroutineDispatcher> = lazy(MainDispatcherFactory)
    private val ioLazy: Lazy<CoroutineDispatcher> = lazy(IoDispatcherFactory)
    private val defaultLazy: Lazy<CoroutineDispatcher> = lazy(DefaultDispatcherFactory)

    open val ioDispatcher: CoroutineContext by ioLazy
    open val defaultDispatcher: CoroutineContext by defaultLazy
    open val mainDispatcher: CoroutineContext by mainLazy
}
