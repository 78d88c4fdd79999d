package milafen.inject

import android.location.Location
import de.solvaren.tracker.Event
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/** The events on the tracker's internal bus (greenrobot's EventBus of the graph). */
class AutoStartBusEvent(val reason: ToggleTracking.Reason)

class AutoStopBusEvent(val reason: ToggleTracking.Reason)

/** Each value is null when it has not changed. */
class BatterySettingsChangedBusEvent(
    val batteryOptimizationsEnabled: Boolean?,
    val powerSaveModeEnabled: Boolean?
)

class LocationBusEvent(val location: Location)

/** A public event for the SDK's callback. */
class EventMessage(val event: Event)

internal class GeofenceTriggerBatch(private val triggers: List<GeofenceTrigger>) {
    fun payload(): List<GeofenceTrigger> = triggers
}
