package components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.battery.BatteryStateReporter;
import app.device.PowerState;
import app.di.App;
import app.tracking.EventLogger;

/**
 * Receives the change of the power save mode and has the battery state reported again.
 */
public class FragmentComponents extends BroadcastReceiver {
    public BatteryStateReporter batteryStateReporter;

    public PowerState powerState;

    public EventLogger eventLogger;

    @Override
    public void onReceive(Context context, Intent intent) {
        App.component().injectWorker(this);
        eventLogger.logEvent(EventLogger.EventTopic.BATTERY,
                "Power save mode: " + powerState.isPowerSaveMode());
        batteryStateReporter.refresh();
    }
}
