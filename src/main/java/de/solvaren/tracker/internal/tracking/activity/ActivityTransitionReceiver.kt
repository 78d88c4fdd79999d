/*
 * Broadcast receiver for activity-transition intents. It ignores null intents and intents with
 * other actions. It then injects its dependencies, extracts the transition result and posts it on
 * the EventBus. Intents without a result are dropped.
 */
package de.solvaren.tracker.internal.tracking.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.di.App
import bus.ActivityTransitionResultEvent
import org.greenrobot.eventbus.EventBus;
import javax.inject.Inject
import tracker.activity.ActivityResultExtractor

internal class ActivityTransitionReceiver : BroadcastReceiver() {

    @Inject
    lateinit var resultExtractor: ActivityResultExtractor
    private fun handleIntent(intent: Intent) {
        // Checks for a result before extracting, and a null extraction is also dropped, so only a
        // non-null result is posted.
        if (!resultExtractor.hasResult(intent)) return

        val result = resultExtractor.extractResult(intent)
        if (result == null) return

        eventBus.post(ActivityTransitionResultEvent(result))
    }

    @Inject
    lateinit var eventBus: EventBus

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (intent.action != ACTIVITY_TRANSITION_ACTION_NAME) return
        // Injection runs only after the action check, so eventBus and resultExtractor are unset
        // until a matching intent arrives.
        App.component().injectTransitionReceiver(this)
        handleIntent(intent)
    }

    companion object {
        const val ACTIVITY_TRANSITION_ACTION_NAME = "de.solvaren.tracker.action.ACTIVITY_TRANSITION"
    }
}
