package geo

/**
 * A position that is only its two values, such as the last one stored.
 */
data class SimpleLocationSnapshot(
    override val latitude: Double,
    override val longitude: Double
) : Coordinates
