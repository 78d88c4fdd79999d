/*
 * Configures the periodic event batch job for the base scheduler; unlike the battery checker spec
 * it requires a network, and its activeServiceId is kept in the session.
 */
package tracker.work

import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkManager
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker
import scheduling.PeriodicWorkScheduler
import app.session.Session

class EventBatchTransmitterWorkSpec(private val session: Session, workManager: WorkManager) :
    PeriodicWorkScheduler(workManager) {
    override val type: Int = 2
    override val workerClass: Class<out ListenableWorker> =
        EventBatchTransmitterWorker::class.java
    override val workName: String = "solvaren_tracker_event_batch_transmitter_work"
    override val repeatInterval: Long = 30L
    override val flexInterval: Long = 15L

    override var activeServiceId: Int
        get() = session.eventBatchTransmitterWorkerVersion
        set(value) {
            session.eventBatchTransmitterWorkerVersion = value
        }

    /**
     * Each run waits until a connected network is available, because WorkManager starts work only
     * once its constraints are met.
     */
    override fun buildConstraints(): Constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
}
