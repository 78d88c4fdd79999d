package geo;

/**
 * A position that also carries a long value returned by getTime.
 */
public interface TimedCoordinates extends Coordinates {
    long getTime();
}
