package app.tracking.di;

import app.device.NetworkStateChecker;
import app.time.TimeController;
import org.greenrobot.eventbus.EventBus;

/**
 * Base of the trackers that the graph fills through TrackerComponent.injectTracking: the clock,
 * the bus and the network state.
 */
public abstract class Tracking {
    public TimeController timeController;

    public EventBus eventBus;

    public NetworkStateChecker networkStateChecker;
}
