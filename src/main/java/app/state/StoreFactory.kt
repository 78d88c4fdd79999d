/*
 * Builds a Tinder StateMachine that moves between ActivityState values when Stage events arrive,
 * and tags each move with a Transition side effect. The machine starts from the state kept in the
 * session. Each valid transition writes its target state back into the session before it notifies
 * the listener.
 */
package app.state

import com.tinder.StateMachine

import app.session.Session

class StoreFactory {
    interface TransitionListener {
        fun onTransition(transition: StateMachine.Transition.Valid<ActivityState, Stage, Transition>)
    }

    /**
     * @param session provides the initial state and stores the current activity state
     * @param listener receives every valid transition
     */
    fun createStore(
        session: Session,
        listener: TransitionListener
    ): StateMachine<ActivityState, Stage, Transition> = StateMachine.create<ActivityState, Stage, Transition> {

        // The session value is read once, when the machine is created.
        initialState(session.trackingState)

        // Stopped leaves only on Running, which goes to Awake tagged Reset.
        state<ActivityState.Stopped> {

            on<Stage.Running> {
                transitionTo(ActivityState.Awake, Transition.Reset)
            }
        }

        state<ActivityState.Awake> {
            // Idle sends Awake, Asleep, Interrupted or Dozing back to Stopped, always tagged Idle.
            on<Stage.Idle> {
                transitionTo(ActivityState.Stopped, Transition.Idle)
            }

            on<Stage.Loading> {
                transitionTo(ActivityState.Asleep, Transition.Pending)
            }

            on<Stage.Paused> {
                transitionTo(ActivityState.Interrupted, Transition.Success)
            }
        }

        state<ActivityState.Asleep> {
            on<Stage.Idle> {
                transitionTo(ActivityState.Stopped, Transition.Idle)
            }

            on<Stage.Paused> {
                transitionTo(ActivityState.Interrupted, Transition.Success)
            }

            on<Stage.Closed> {
                // Closed from Asleep or Dozing returns to Awake tagged Cancelled.
                transitionTo(ActivityState.Awake, Transition.Cancelled)
            }

            on<Stage.Empty> {
                transitionTo(ActivityState.Dozing, Transition.Empty)
            }
        }

        state<ActivityState.Interrupted> {
            on<Stage.Idle> {
                transitionTo(ActivityState.Stopped, Transition.Idle)
            }

            on<Stage.Ready> {
                transitionTo(ActivityState.Asleep, Transition.Failure)
            }
        }

        state<ActivityState.Dozing> {

            on<Stage.Idle> {
                transitionTo(ActivityState.Stopped, Transition.Idle)
            }
            on<Stage.Failed> {
                transitionTo(ActivityState.Asleep, Transition.Timeout)
            }

            on<Stage.Paused> {
                transitionTo(ActivityState.Interrupted, Transition.Success)
            }

            on<Stage.Closed> {
                transitionTo(ActivityState.Awake, Transition.Cancelled)
            }
        }

        onTransition {
            // An event with no handler in the current state gives an invalid transition, which
            // leaves both the session and the listener untouched.
            if (it is StateMachine.Transition.Valid) {
                val current = it.toState
                // The session is updated first, so a listener that reads it already sees the new
                // state.
                session.trackingState = current
                listener.onTransition(it)
            }

        }
    }
}
