/*
 * Holds one iBeacon sighting with its uuid, major, minor and rssi; protocol defaults to "IBeacon".
 */
package app.beacon

data class IBeaconRecord constructor(
    val trackedAtMs: Long,
    val protocol: String = "IBeacon",
    val uuid: String,
    val major: Int,
    val minor: Int,
    val rssi: Int
) {
    override fun toString(): String =
        "IBeacon(trackedAtMs=$trackedAtMs, protocol=$protocol, uuid=$uuid, major=$major, minor=$minor, rssi=$rssi)"
}
