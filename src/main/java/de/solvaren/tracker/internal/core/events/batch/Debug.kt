/*
 * Records a free-form debug note as a serializable batch event with its time in milliseconds, a
 * topic and a comment.
 */
package de.solvaren.tracker.internal.core.events.batch

import events.TrackedEvent as BatchEvent
import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Debug")
data class Debug constructor(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val topic: String,
    val comment: String,
) : BatchEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Debug
    /**
     * Typed with String values because both fields are strings. It is not serialized and is
     * rebuilt from the fields.
     */
    @Transient
    override val attributes: Map<String, String> = mapOf(
        "topic" to topic,
        "comment" to comment
    )
}
