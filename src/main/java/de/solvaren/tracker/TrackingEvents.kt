package de.solvaren.tracker

import android.location.Location
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/** The tracking started by itself, for the reason given (permissions or location services back). */
data class AutoStartEvent(val reason: ToggleTracking.Reason) : Event() {
    override val type = EventType.AUTO_START
}

/** The tracking stopped by itself, for the reason given. */
data class AutoStopEvent(val reason: ToggleTracking.Reason) : Event() {
    override val type = EventType.AUTO_STOP
}

data class BatteryOptimizationsChangedEvent(val enabled: Boolean) : Event() {
    override val type = EventType.BATTERY_OPTIMIZATIONS_CHANGED
}

data class PowerSaveModeChangedEvent(val enabled: Boolean) : Event() {
    override val type = EventType.POWER_SAVE_MODE_CHANGED
}

/** A new location fix of the tracking. */
data class LocationEvent(val location: Location) : Event() {
    override val type = EventType.LOCATION
}
