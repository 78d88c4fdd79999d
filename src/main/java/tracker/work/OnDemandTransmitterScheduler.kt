/*
 * Queues a single transmitter run on request, passing optional settings as input data, with at
 * most one such run pending under a fixed unique name.
 */
package tracker.work

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.solvaren.tracker.internal.work.OnDemandTransmitterWorker

class OnDemandTransmitterScheduler(private val workManager: WorkManager) {
    private fun buildConstraints(): Constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    private fun buildInputData(
        wifiOnly: Boolean?,
        eventsCount: Int?,
    ): Data {
        val builder = Data.Builder()
        // A null argument adds no key, so the worker finds that key absent; for example,
        // enqueue(wifiOnly = true) yields data holding only extra_wifi_only.
        wifiOnly?.let { builder.putBoolean("extra_wifi_only", it) }
        eventsCount?.let { builder.putInt("extra_events_count", it) }
        return builder.build()
    }

    fun enqueue(wifiOnly: Boolean? = null, eventsCount: Int? = null) {
        val constraints = buildConstraints()
        val inputData = buildInputData(wifiOnly, eventsCount)
        val request = OneTimeWorkRequest.Builder(OnDemandTransmitterWorker::class.java)
            .setConstraints(constraints)
            .setInputData(inputData)
            .build()
        // KEEP means that while work with this name is still pending or running, the new request
        // and its input data are dropped.
        workManager.enqueueUniqueWork(ON_DEMAND_TRANSMITTER_WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    companion object {
        private const val ON_DEMAND_TRANSMITTER_WORK_NAME =
            "solvaren_tracker_on_demand_transmitter_work"
    }
}
