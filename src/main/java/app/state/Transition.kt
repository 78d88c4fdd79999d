/*
 * Side-effect labels attached to each ActivityState change; each case is a stateless singleton
 * object.
 */
package app.state

/*
    transitions between ActivityState
 */
sealed class Transition {

    object Idle : Transition()

    object Reset : Transition()

    object Success : Transition()

    object Failure : Transition()

    object Cancelled : Transition()

    object Pending : Transition()

    object Empty : Transition()

    object Timeout : Transition()
}
