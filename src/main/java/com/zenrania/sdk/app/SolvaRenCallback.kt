/*
 * Records tracker event times in shared preferences. Every event updates the last-event time, and
 * a successful transmission also updates the last-transmitted time with the same string.
 */
package com.zenrania.sdk.app

import com.zenrania.sdk.service.Logger
import de.solvaren.tracker.Event
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.TransmissionEvent
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

object SolvaRenCallback : SolvaRen.Callback {
    private val tag = SolvaRenCallback::class.java.simpleName

    /**
     * Produces a short, locale-dependent date and time in the device's default time zone.
     */
    private fun getNowISO(): String {
        val tz = TimeZone.getDefault()
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        dateFormat.timeZone = tz
        return dateFormat.format(Date())
    }

    override fun onEvent(event: Event) {
        Logger.logIfDebug(tag, "GOT EVENT: $event")
        val nowISO = getNowISO()

        // Set for every event, including transmission errors.
        Changers.sharedPrefs.lastEvent = nowISO

        if (event is TransmissionEvent.Success) {
            Changers.sharedPrefs.lastTrasmitted = nowISO
            Logger.logIfDebug(tag, "TRANSMISSION SUCCESS")
        } else if (event is TransmissionEvent.Error) {
            Logger.logIfDebug(tag, "TRANSMISSION_ERROR")
        }
    }
}
