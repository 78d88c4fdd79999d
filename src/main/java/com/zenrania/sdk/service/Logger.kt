package com.zenrania.sdk.service

import android.util.Log
import com.zenrania.sdk.BuildConfig
import java.util.Collections

/**
 * The SDK's log. Besides logcat it keeps each line in logs, which the error logs bottom sheet
 * shows outside production; debug lines are written only in debug builds. Lines come from any
 * thread, so the list is synchronized.
 */
object Logger {

    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun logIfDebug(tag: String, message: String) {
        if (!BuildConfig.DEBUG) {
            return
        }
        Log.d(tag, message)
        logs.add("$tag: $message")
    }

    fun e(tag: String, message: String, t: Throwable? = null) {
        Log.e(tag, message, t)
        logs.add("$tag: $message${t?.let { " $it" } ?: ""}")
    }
}
