/*
 * Wraps GeofencingEvent.fromIntent to pull a geofencing event from an Intent.
 */
package app.geofence

import android.content.Intent
import com.google.android.gms.location.GeofencingEvent

class GeofenceEventParser {
    fun fromIntent(intent: Intent): GeofencingEvent? = GeofencingEvent.fromIntent(intent)
}
