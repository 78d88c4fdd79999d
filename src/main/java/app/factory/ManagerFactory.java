package app.factory;

import android.app.ActivityManager;

import app.provider.Provider2;
import app.tracking.EventLogger;

/**
 * Each get() pulls a fresh value from all three providers and builds a new ProcessExitCollector.
 */
public final class ManagerFactory implements app.provider.Provider2<ProcessExitCollector> {

    private final Provider2<ActivityManager> managerProvider;
    private final Provider2<BuildInfoProvider> handlerProvider;
    private final  Provider2<EventLogger> settingsProvider;

    public ManagerFactory(Provider2<ActivityManager> getActivityManager, Provider2<BuildInfoProvider> infoProvider, Provider2<EventLogger> collector) {
        managerProvider = getActivityManager;
        handlerProvider = infoProvider;
        settingsProvider = collector;
    }

    /**
     * Builds a collector directly from ready dependencies, without going through providers.
     */
    public static ProcessExitCollector newInstance(ActivityManager activityManager, BuildInfoProvider processExitCollector, EventLogger handler) {
        return new ProcessExitCollector(activityManager, processExitCollector, handler);
    }

    public static ManagerFactory create(Provider2<ActivityManager> activityManagerProvider, Provider2<BuildInfoProvider> handlerProvider, Provider2<EventLogger> settingsProvider) {
        return new ManagerFactory(activityManagerProvider, handlerProvider, settingsProvider);
    }

    @Override
    public ProcessExitCollector get() {
        ProcessExitCollector collector = newInstance(
                this.managerProvider.get(),
                this.handlerProvider.get(),
                this.settingsProvider.get());

        return collector;
    }
}
