/*
 * Serializable battery snapshot event whose constructor rejects charge levels outside 0..1. Type
 * and attributes are @Transient and derived when the object is built.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.TrackedEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Battery state: charge level in the range 0..1, charging flag, charge type and temperature.
 */
@Serializable
internal data class Battery(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    @SerialName("battery_status") val status: Float,
    @SerialName("is_charging") val isCharging: Boolean,
    @SerialName("charge_type") val chargeType: ChargeType,
    val temperature: Int
) : TrackedEvent {

    init {
        // NaN also fails this check, because range comparisons with NaN are false; 0.5 passes,
        // while 1.2 throws.
        if (!(status in 0f..1f)) {
            throw IllegalStateException("Invalid Battery.status: $status")
        }
    }

    // region TrackedEvent

    @Transient
    override val type = BaseEvent.Type.Battery

    /**
     * Keeps the raw Float, enum and Int values rather than strings, and leaves out isCharging.
     */
    @Transient
    override val attributes = mapOf(
        "status" to status,
        "ctype" to chargeType,
        "temp" to temperature
    )

    // endregion

    @Serializable
    internal enum class ChargeType {
        // The lower-case names are the serialized forms, so "usb" decodes to USB.
        @SerialName("none")
        NONE,
        @SerialName("ac")
        AC,
        @SerialName("usb")
        USB,
        @SerialName("wireless")
        WIRELESS,
    }
}
