package components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.battery.BatteryStateReporter;
import app.device.PowerState;
import app.device.TrackingStarter;
import app.di.App;
import app.tracking.EventLogger;

/**
 * Receives the change of the location mode (location services turned on or off) and has the
 * tracking updated to it.
 */
public class ActivityComponents extends BroadcastReceiver {
    public TrackingStarter listener;

    public BatteryStateReporter batteryStateReporter;

    public PowerState powerState;

    public EventLogger eventLogger;

    @Override
    public void onReceive(Context context, Intent intent) {
        App.component().injectService(this);
        eventLogger.logEvent(EventLogger.EventTopic.BROADCAST, "Location mode changed");
        listener.updateTracking();
    }
}
