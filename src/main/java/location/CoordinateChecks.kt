package location

/** True for a latitude in degrees, -90..90. */
fun Double.isLatitude(): Boolean = this in -90.0..90.0

/** True for a longitude in degrees, -180..180. */
fun Double.isLongitude(): Boolean = this in -180.0..180.0
