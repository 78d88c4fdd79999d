/*
 * Serializable event recording a move into or out of a recognised physical activity. The
 * constructor fields are written under snake_case keys where annotated. Type, attributes and
 * isInMotion are @Transient and derived when the object is built, so they are never serialized.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Whenever the user transitions into or out of an Android activity recognition activity as defined by the recogniser.
 */
@Serializable
internal data class AndroidActivityTransition(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val activity: Activity,
    @SerialName("transition_type") val transition: Transition
) : TrackedEvent {

    // region TrackedEvent

    @Transient
    override val type = BaseEvent.Type.AndroidActivityTransition

    /**
     * Holds enum names as strings; for example, WALKING with ENTER gives activity "WALKING" and
     * transition "ENTER".
     */
    @Transient
    override val attributes = mapOf(
        "activity" to activity.name,
        "transition" to transition.name
    )

    // endregion

    @Transient
    val isInMotion =
        activity == Activity.WALKING || activity == Activity.RUNNING || activity == Activity.ON_BICYCLE || activity == Activity.IN_VEHICLE

    @Serializable
    internal enum class Transition {
        ENTER, EXIT, UNKNOWN
    }

    @Suppress("SpellCheckingInspection")
    @Serializable
    internal enum class Activity {
        STILL, WALKING, RUNNING, ON_BICYCLE, IN_VEHICLE, UNKNOWN
    }
}
