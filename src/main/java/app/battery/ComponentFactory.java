package app.battery;

import android.app.Application;
import android.content.IntentFilter;

import app.component.AppComponents;
import app.component.FragmentComponents;
import app.device.PowerState;
import milafen.inject.EventBus;
import app.inject.EventProcessor;
import app.provider.Provider2;
import app.session.Session;
import app.time.TimeController;

/**
 * Provider that builds a new BatteryStateReporter on every get(); nothing is cached here.
 */
public final class ComponentFactory implements Provider2 {

    private final Provider2 applicationProvider;
    private final Provider2 settingsProvider;
    private final Provider2 trackerProvider;
    private final Provider2 listenerProvider;
    private final Provider2 storeProvider;
    private final Provider2 monitorProvider;
    private final Provider2 schedulerProvider;
    private final Provider2 sessionProvider;
    private final Provider2 notifierProvider;
    private final Provider2 intentFilterProvider;

    public ComponentFactory(Provider2 applicationProvider, Provider2 settingsProvider, Provider2 trackerProvider, Provider2 listenerProvider, Provider2 storeProvider, Provider2 monitorProvider, Provider2 schedulerProvider, Provider2 sessionProvider, Provider2 notifierProvider, Provider2 intentFilterProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
        this.trackerProvider = trackerProvider;
        this.listenerProvider = listenerProvider;
        this.storeProvider = storeProvider;
        this.monitorProvider = monitorProvider;
        this.schedulerProvider = schedulerProvider;
        this.sessionProvider = sessionProvider;
        this.notifierProvider = notifierProvider;
        this.intentFilterProvider = intentFilterProvider;
    }

    /**
     * Providers are asked only when get() runs, and the casts throw ClassCastException if one
     * yields the wrong type. Field names do not match what they supply: settingsProvider yields
     * the Session and sessionProvider the BatteryDataCollector.
     */
    @Override
    public BatteryStateReporter get() {
        return newInstance((Application) applicationProvider.get(), (Session) settingsProvider.get(), (EventBus) trackerProvider.get(), (EventProcessor) listenerProvider.get(), (PowerState) storeProvider.get(), (FragmentComponents) monitorProvider.get(), (AppComponents) schedulerProvider.get(), (BatteryDataCollector) sessionProvider.get(), (TimeController) notifierProvider.get(), (IntentFilter) intentFilterProvider.get());
    }

    /**
     * Arguments are positional and passed straight to the constructor, so their order must match
     * it.
     */
    public static BatteryStateReporter newInstance(Application application, Session settings, EventBus tracker, EventProcessor listener, PowerState store, FragmentComponents monitor, AppComponents scheduler, BatteryDataCollector session, TimeController notifier, IntentFilter intentFilter) {
        return new BatteryStateReporter(application, settings, tracker, listener, store, monitor, scheduler, session, notifier, intentFilter);
    }

    /**
     * Only stores the providers; none is called until get().
     */
    public static ComponentFactory create(Provider2 applicationProvider, Provider2 settingsProvider, Provider2 trackerProvider, Provider2 listenerProvider, Provider2 storeProvider, Provider2 monitorProvider, Provider2 schedulerProvider, Provider2 sessionProvider, Provider2 notifierProvider, Provider2 intentFilterProvider) {
        return new ComponentFactory(applicationProvider, settingsProvider, trackerProvider, listenerProvider, storeProvider, monitorProvider, schedulerProvider, sessionProvider, notifierProvider, intentFilterProvider);
    }
}
