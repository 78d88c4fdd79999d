package com.zenrania.sdk.service

import android.util.Log
import com.zenrania.sdk.BuildConfig

/**
 * The SDK's log, written from its callers (WebActivity, SolvaRenCallback, PushNotificationService).
 * Outside production builds each line is also kept in logs, which the error logs sheet shows.
 */
object Logger {
    val logs: MutableList<String> = mutableListOf()

    fun logIfDebug(tag: String, message: String) {
        if (BuildConfig.DEBUG) Log.d(tag, message)
        keep("D", tag, message)
    }

    fun e(tag: String, message: String, t: Throwable? = null) {
        Log.e(tag, message, t)
        keep("E", tag, if (t == null) message else "$message $t")
    }

    private fun keep(level: String, tag: String, message: String) {
        if (BuildConfig.FLAVOR != "production") synchronized(logs) { logs.add("$level/$tag: $message") }
    }
}
