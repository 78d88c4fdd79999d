/*
 * Records the Wi-Fi-only data transfer setting as a serializable tracked event tagged
 * "SDKSettings", with snake_case JSON names for both fields.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import events.TrackedEvent

@Serializable
@SerialName("SDKSettings")
data class SDKSettings constructor(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    @SerialName("wifi_only_data_transfer")
    private val wifiOnlyDataTransfer: Boolean,
) : TrackedEvent {
    @Transient
    override val type = BaseEvent.Type.SDKSettings
    /**
     * The key uses the camelCase property name, not the snake_case serialized name.
     */
    @Transient
    override val attributes = mapOf(
        "wifiOnlyDataTransfer" to wifiOnlyDataTransfer,
    )
}
