/*
 * Sets up the periodic location job for the base scheduler; its activeServiceId is kept in the
 * session.
 */
package tracker.work

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import de.solvaren.tracker.internal.work.LocationCheckerWorker
import scheduling.PeriodicWorkScheduler
import app.session.Session

class LocationCheckerWorkSpec(private val session: Session, workManager: WorkManager) : PeriodicWorkScheduler(workManager) {
    override val type: Int = 2
    override val workerClass: Class<out ListenableWorker> =
        LocationCheckerWorker::class.java
    override val workName: String = "solvaren_tracker_location_tracker_work"
    /**
     * 360 is twelve times the 30 used by the other periodic specs, with a flex of 30 against their
     * 15.
     */
    override val repeatInterval: Long = 360L
    override val flexInterval: Long = 30L

    override var activeServiceId: Int
        get() = session.locationCheckerWorkerVersion
        set(value) {
            session.locationCheckerWorkerVersion = value
        }
}
