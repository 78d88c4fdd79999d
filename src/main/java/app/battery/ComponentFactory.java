/*
 * Builds BatteryStateReporter objects from ten injected providers. The constructor or create only
 * stores the providers. Each get call pulls one value from every provider, casts it to the
 * reporter's matching parameter type, and passes them in order to newInstance, which calls the
 * reporter's constructor. Nothing is cached here, so every get returns a new reporter.
 */
package app.battery;

import android.app.Application;
import android.content.IntentFilter;

import components.AppComponents;
import components.FragmentComponents;
import app.device.PowerState;
import org.greenrobot.eventbus.EventBus;
import app.inject.EventProcessor;
import javax.inject.Provider;
import app.session.Session;
import app.time.TimeController;

public final class ComponentFactory implements Provider {

    /**
     * The providers are raw-typed, so what they return is checked only by the casts in get.
     */
    private final Provider applicationProvider;
    private final Provider settingsProvider;
    private final Provider trackerProvider;
    private final Provider listenerProvider;
    private final Provider storeProvider;
    private final Provider monitorProvider;
    private final Provider schedulerProvider;
    private final Provider sessionProvider;
    private final Provider notifierProvider;
    private final Provider intentFilterProvider;

    public ComponentFactory(Provider applicationProvider, Provider settingsProvider, Provider trackerProvider, Provider listenerProvider, Provider storeProvider, Provider monitorProvider, Provider schedulerProvider, Provider sessionProvider, Provider notifierProvider, Provider intentFilterProvider) {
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

    @Override
    public BatteryStateReporter get() {
        // Each provider's position fixes its cast: settingsProvider must yield a Session,
        // trackerProvider an EventBus, storeProvider a PowerState, and sessionProvider a
        // BatteryDataCollector. A provider of the wrong type throws ClassCastException at this
        // call, not when the factory is built.
        return newInstance((Application) applicationProvider.get(), (Session) settingsProvider.get(), (EventBus) trackerProvider.get(), (EventProcessor) listenerProvider.get(), (PowerState) storeProvider.get(), (FragmentComponents) monitorProvider.get(), (AppComponents) schedulerProvider.get(), (BatteryDataCollector) sessionProvider.get(), (TimeController) notifierProvider.get(), (IntentFilter) intentFilterProvider.get());
    }

    /**
     * Builds a reporter straight from ready values, with no providers involved; the argument order
     * must match the BatteryStateReporter constructor.
     */
    public static BatteryStateReporter newInstance(Application application, Session settings, EventBus tracker, EventProcessor listener, PowerState store, FragmentComponents monitor, AppComponents scheduler, BatteryDataCollector session, TimeController notifier, IntentFilter intentFilter) {
        return new BatteryStateReporter(application, settings, tracker, listener, store, monitor, scheduler, session, notifier, intentFilter);
    }

    /**
     * Static equivalent of the constructor; no provider is called until get runs.
     */
    public static ComponentFactory create(Provider applicationProvider, Provider settingsProvider, Provider trackerProvider, Provider listenerProvider, Provider storeProvider, Provider monitorProvider, Provider schedulerProvider, Provider sessionProvider, Provider notifierProvider, Provider intentFilterProvider) {
        return new ComponentFactory(applicationProvider, settingsProvider, trackerProvider, listenerProvider, storeProvider, monitorProvider, schedulerProvider, sessionProvider, notifierProvider, intentFilterProvider);
    }
}
