/*
 * Defines the shared shape of tracker events: a timestamp, a type tag and an attribute map, with a
 * serializable enum naming every event kind.
 */
package de.solvaren.tracker.internal.core.events

import kotlinx.serialization.Serializable

interface BaseEvent {
    val timestamp: Long
    val type: Type
    val attributes: Map<String, Any?>

    /**
     * Kinds built with true set the private internal flag; all others default to false.
     */
    @Serializable
    enum class Type(private val internal: Boolean = false) {
        Acceleration,
        AndroidActivityTransition,
        Battery,
        Connectivity,
        Debug,
        DeviceSettings,
        GeofenceCreate,
        GeofenceTrigger,
        SDKSettings,
        ToggleStandby,
        ToggleTracking,
        Waypoint,
        IBeacon,
        Eddystone,
        BeaconScan,
        Cluster(true),
        MachineState(true),
        Step(true),
        Transmission(true),
        Work(true)
    }
}
