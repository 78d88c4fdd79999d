package de.solvaren.tracker.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.di.App;
import app.tracking.EventLogger;

/**
 * Receives the device's boot and the app's update. The tracking itself comes back when the app's
 * Application initializes the SDK; this logs that the broadcast came.
 */
public class BootAppUpdateReceiver extends BroadcastReceiver {
    public EventLogger eventLogger;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        App.component().injectBootReceiver(this);
        eventLogger.logEvent(EventLogger.EventTopic.BROADCAST, String.valueOf(intent.getAction()));
    }
}
