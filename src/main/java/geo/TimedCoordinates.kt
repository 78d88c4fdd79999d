package geo

/**
 * A position that also carries a long value returned by getTime.
 */
interface TimedCoordinates : Coordinates {
    val time: Long
}
