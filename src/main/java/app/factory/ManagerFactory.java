/*
 * Provider that builds a new ProcessExitCollector on every get(), drawing an ActivityManager, a
 * BuildInfoProvider and an EventLogger from its three providers. Nothing is cached, so each call
 * also pulls fresh values from all three providers. The create and newInstance methods expose the
 * same construction statically.
 */
package app.factory;

import android.app.ActivityManager;

import javax.inject.Provider;
import app.tracking.EventLogger;

public final class ManagerFactory implements Provider<ProcessExitCollector> {

    private final Provider<ActivityManager> managerProvider;
    private final Provider<BuildInfoProvider> handlerProvider;
    private final  Provider<EventLogger> settingsProvider;

    public ManagerFactory(Provider<ActivityManager> getActivityManager, Provider<BuildInfoProvider> infoProvider, Provider<EventLogger> collector) {
        managerProvider = getActivityManager;
        handlerProvider = infoProvider;
        settingsProvider = collector;
    }

    /**
     * Arguments go to the collector in this order: ActivityManager, BuildInfoProvider,
     * EventLogger. The parameter names do not match their types.
     */
    public static ProcessExitCollector newInstance(ActivityManager activityManager, BuildInfoProvider processExitCollector, EventLogger handler) {
        return new ProcessExitCollector(activityManager, processExitCollector, handler);
    }

    public static ManagerFactory create(Provider<ActivityManager> activityManagerProvider, Provider<BuildInfoProvider> handlerProvider, Provider<EventLogger> settingsProvider) {
        return new ManagerFactory(activityManagerProvider, handlerProvider, settingsProvider);
    }

    @Override
    public ProcessExitCollector get() {
        // Each get() resolves all three providers again, and in a fixed order.
        ProcessExitCollector collector = newInstance(
                this.managerProvider.get(),
                this.handlerProvider.get(),
                this.settingsProvider.get());

        return collector;
    }
}
