package app.timer

import app.coroutines.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One pending delay on the main dispatcher, after which the listener is told. A new schedule
 * replaces the one pending.
 */
class AsyncTimer(dispatchers: DispatcherProvider) {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainDispatcher)
    private var job: Job? = null

    fun schedule(delayMillis: Long, listener: ActivityListener) {
        cancel()
        job = scope.launch {
            delay(delayMillis)
            job = null
            listener.onTimeout()
        }
    }

    fun isRunning(): Boolean = job?.isActive == true

    fun cancel() {
        job?.cancel()
        job = null
    }
}
