/*
 * Serializable model for a batch of JSON events, carrying an id, a sequential number and a
 * millisecond timestamp.
 */
package de.solvaren.tracker.internal.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class EventBatch(
    @SerialName("id")
    var id: String,
    @SerialName("sequential_id")
    var sequentialId: Long,
    @SerialName("time_ms")
    var timeMs: Long,
    var events: List<JsonElement>,
)
