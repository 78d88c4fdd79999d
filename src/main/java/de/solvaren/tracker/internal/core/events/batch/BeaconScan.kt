/*
 * Records a beacon scan as a serializable batch event with its time in milliseconds and an array
 * of nested events. Its type and a text attribute map are derived inside the class, and
 * serialization skips them.
 */
package de.solvaren.tracker.internal.core.events.batch

import android.text.TextUtils
import events.TrackedEvent as BatchEvent
import de.solvaren.tracker.internal.core.events.BaseEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("BeaconScan")
internal data class BeaconScan(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val beacons: Array<BatchEvent>,
) : BatchEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.BeaconScan
    /**
     * Joins the beacons' string forms with a comma and a space. The value is fixed once, at
     * construction.
     */
    @Transient
    override val attributes: Map<String, Any?> = mapOf(
        "beacons" to TextUtils.join(", ", beacons)
    )

    /**
     * Overridden so that beacons are compared by their contents, since generated data class
     * equality would compare the array by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as BeaconScan

        if (trackedAtMs != other.trackedAtMs) return false
        if (!beacons.contentEquals(other.beacons)) return false
        if (type != other.type) return false
        if (attributes != other.attributes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = trackedAtMs.hashCode()
        // The content hash keeps hashing consistent with the content-based equals.
        result = 31 * result + beacons.contentHashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + attributes.hashCode()
        return result
    }
}
