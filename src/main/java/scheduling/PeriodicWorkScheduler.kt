package scheduling

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules one periodic worker under its unique work name, every [repeatInterval] minutes with a
 * flex window of [flexInterval] minutes. The work is replaced when the scheduled [type] differs
 * from the one stored in [activeServiceId], else kept.
 */
abstract class PeriodicWorkScheduler(private val workManager: WorkManager) {
    abstract val type: Int
    abstract val workerClass: Class<out ListenableWorker>
    abstract val workName: String
    abstract val repeatInterval: Long
    abstract val flexInterval: Long
    abstract var activeServiceId: Int

    open fun buildConstraints(): Constraints = Constraints.NONE

    fun schedule() {
        val request = PeriodicWorkRequest.Builder(
            workerClass, repeatInterval, TimeUnit.MINUTES, flexInterval, TimeUnit.MINUTES
        ).setConstraints(buildConstraints()).build()
        val policy = if (activeServiceId == type) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.REPLACE
        workManager.enqueueUniquePeriodicWork(workName, policy, request)
        activeServiceId = type
    }

    fun cancel() {
        workManager.cancelUniqueWork(workName)
        activeServiceId = 0
    }
}
