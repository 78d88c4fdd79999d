/*
 * Holds one snapshot of device power and Bluetooth settings as a TrackedEvent, serialized under
 * the name "DeviceSettings" with snake_case keys. The type and attributes are transient, so they
 * are not written and are recomputed from the constructor values after decoding.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("DeviceSettings")
internal data class DeviceSettings(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    @SerialName("battery_optimizations")
    val batteryOptimizations: Boolean,
    @SerialName("power_save_mode")
    val powerSaveMode: Boolean,
    @SerialName("ble_scan_granted")
    val bleScanGranted: Boolean,
    @SerialName("is_ble_on")
    val isBleOn: Boolean,
) : TrackedEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.DeviceSettings
    /**
     * Keys here differ from the serial names: batteryOptimizations is "battery_optimizations" in
     * serialized form but "optimizations" in this map.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "optimizations" to batteryOptimizations,
        "powerSave" to powerSaveMode,
        "bleScanGranted" to bleScanGranted,
        "isBleOn" to isBleOn,
    )
}
