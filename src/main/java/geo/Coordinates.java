package geo;

/**
 * A position exposed only as read-only latitude and longitude values.
 */
public interface Coordinates {
    double getLatitude();

    double getLongitude();
}
