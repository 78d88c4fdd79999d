package geo

/**
 * A position exposed only as read-only latitude and longitude values.
 */
interface Coordinates {
    val latitude: Double

    val longitude: Double
}
