/*
 * Holds one Eddystone sighting; protocol defaults to "Eddystone", and toString prints every field.
 */
package app.beacon

data class EddystoneRecord constructor(
    val trackedAtMs: Long,
    val protocol: String = "Eddystone",
    val eid: String,
    val rssi: Int
) {
    override fun toString(): String =
        "Eddystone(trackedAtMs=$trackedAtMs, protocol=$protocol, eid=$eid, rssi=$rssi)"
}
