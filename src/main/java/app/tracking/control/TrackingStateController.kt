package app.tracking.control

import app.device.TrackingStarter
import app.session.Session
import app.sleep.SleepModule
import app.sleep.WakeUpModule
import app.state.ActivityState
import app.state.Stage
import app.state.StoreFactory
import app.state.Transition
import com.tinder.StateMachine
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/**
 * The tracking state machine (StoreFactory's store) and what moves it: the SDK's start and stop,
 * the checks of permissions and location services, movement and stillness.
 */
class TrackingStateController internal constructor(
    private val stateChangeHandler: StateChangeHandler,
    storeFactory: StoreFactory,
    private val trackingStarter: TrackingStarter,
    private val session: Session,
    wakeUpModule: WakeUpModule,
    sleepModule: SleepModule
) : StoreFactory.TransitionListener {

    // Made at once: the session reads a stored Stopped as Awake once activateTracking has set the
    // flag, and a machine made after that would ignore its Running and start no component.
    private val store: StateMachine<ActivityState, Stage, Transition> = storeFactory.createStore(session, this)

    init {
        wakeUpModule.listener = { transition(Stage.Closed) }
        sleepModule.listener = { transition(Stage.Loading) }
    }

    /** At the SDK's start: tracking that was on comes back in its stored state. */
    fun initialize() {
        if (!session.isTrackingActive) return
        stateChangeHandler.onRestore(store.state)
        trackingStarter.updateTracking()
    }

    fun isTrackingActive(): Boolean = session.isTrackingActive

    fun activateTracking(reason: ToggleTracking.Reason) {
        session.isTrackingActive = true
        session.interruptionReason = reason
        transition(Stage.Running)
        trackingStarter.updateTracking()
    }

    fun deactivateTracking(reason: ToggleTracking.Reason) {
        session.isTrackingActive = false
        session.interruptionReason = reason
        transition(Stage.Idle)
    }

    /** Tracking is held because of [reason] (a permission or the location services missing). */
    fun interruptTracking(reason: ToggleTracking.Reason) {
        session.interruptionReason = reason
        transition(Stage.Paused)
    }

    /** What held the tracking is gone: it goes on. */
    fun resumeTracking(reason: ToggleTracking.Reason) {
        session.interruptionReason = reason
        transition(Stage.Ready)
    }

    /** A movement began: asleep or dozing tracking wakes up. */
    fun dispatchIdle() = transition(Stage.Closed)

    /** The movement ended: asleep tracking dozes. */
    fun dispatchStop() = transition(Stage.Empty)

    @Synchronized
    private fun transition(stage: Stage) {
        store.transition(stage)
    }

    override fun onTransition(transition: StateMachine.Transition.Valid<ActivityState, Stage, Transition>) {
        stateChangeHandler.onStateChanged(transition.fromState, transition.toState)
    }
}
