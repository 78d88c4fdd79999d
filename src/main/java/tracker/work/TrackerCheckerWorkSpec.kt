/*
 * Declares the periodic tracker checker job for the base scheduler, matching the battery checker
 * spec's type and intervals.
 */
package tracker.work

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import de.solvaren.tracker.internal.work.TrackerCheckerWorker
import scheduling.PeriodicWorkScheduler
import app.session.Session

class TrackerCheckerWorkSpec(private val session: Session, workManager: WorkManager) : PeriodicWorkScheduler(workManager) {
    override val type: Int = 1
    override val workerClass: Class<out ListenableWorker> = TrackerCheckerWorker::class.java
    override val workName: String = "solvaren_tracker_tracker_checker_work"
    override val repeatInterval: Long = 30L
    override val flexInterval: Long = 15L

    /**
     * Reads and writes pass through to the session's tracker checker version, so this object holds
     * no value of its own.
     */
    override var activeServiceId: Int
        get() = session.trackerCheckerWorkerVersion
        set(value) {
            session.trackerCheckerWorkerVersion = value
        }
}
