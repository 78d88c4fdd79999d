/*
 * Builds the broadcast PendingIntents for activity transition and geofence events, plus an
 * IntentFilter for battery changes. Both PendingIntents use request code 0 and still stay
 * distinct, because their target receivers and actions differ.
 */
package app.di2

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import app.factory.BuildInfoProvider
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver

class PendingIntentFactory {
    /**
     * From Android 12 (S), a PendingIntent must state its mutability. FLAG_MUTABLE lets Play
     * services add its result extras to the intent, and FLAG_UPDATE_CURRENT replaces the extras of
     * an existing matching intent.
     */
    private fun pendingIntentFlags(buildManager: BuildInfoProvider): Int =
        if (buildManager.isAtLeastS()) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT

    fun activityTransitionIntent(application: Application, buildManager: BuildInfoProvider): PendingIntent =
        PendingIntent.getBroadcast(
            application,
            0,
            Intent(application, ActivityTransitionReceiver::class.java).apply {
                action = "de.solvaren.tracker.action.ACTIVITY_TRANSITION"
            },
            pendingIntentFlags(buildManager)
        )

    fun geofenceIntent(application: Application, buildManager: BuildInfoProvider): PendingIntent =
        PendingIntent.getBroadcast(
            application,
            0,
            Intent(application, GeofenceScannerReceiver::class.java).apply {
                action = "de.solvaren.tracker.action.GEOFENCE_TRIGGERED"
            },
            pendingIntentFlags(buildManager)
        )

    fun batteryChangedFilter() = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
}
