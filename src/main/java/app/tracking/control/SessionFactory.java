/*
 * Supplies a new StateChangeHandler on each get() from ten javax.inject.Provider sources stored in
 * constructor order. Nine of them are resolved eagerly for every handler. The first is handed over
 * as a dagger.Lazy, so the value behind it is fetched only when the handler first asks for it.
 * create builds the handler from values already in hand, and createFromProviders forwards to the
 * constructor.
 */
package app.tracking.control;

import app.events.EventDispatcher;
import app.factory.ProcessExitCollector;
import app.inject.EventProcessor;
import app.tracking.EventLogger;
import dagger.internal.DoubleCheck;
import app.time.TimeController;
import org.greenrobot.eventbus.EventBus;
import providers.TrackerSettings;
import tracker.work.OnDemandTransmitterScheduler;
import app.session.Session;

public final class SessionFactory implements javax.inject.Provider {
    /**
     * provider1 is the only field never called directly here. DoubleCheck.lazy wraps it, and that
     * wrapper calls its get() on first use and returns the same result on later calls.
     */
    private final javax.inject.Provider provider1;

    private final javax.inject.Provider provider2;

    private final javax.inject.Provider provider3;

    private final javax.inject.Provider provider4;

    private final javax.inject.Provider provider5;

    private final javax.inject.Provider provider6;

    private final javax.inject.Provider provider7;

    private final javax.inject.Provider provider8;

    private final javax.inject.Provider provider9;

    private final javax.inject.Provider provider10;

    /**
     * Parameter order fixes which field each provider lands in, and get() casts by that position.
     * Reordering the arguments here without matching get() makes the casts fail at runtime.
     */
    public SessionFactory(javax.inject.Provider lazyComponentProvider, javax.inject.Provider eventProcessorProvider, javax.inject.Provider transmitterSchedulerProvider, javax.inject.Provider trackerSettingsProvider, javax.inject.Provider processExitCollectorProvider, javax.inject.Provider timeControllerProvider, javax.inject.Provider eventBusProvider, javax.inject.Provider eventLoggerProvider, javax.inject.Provider eventDispatcherProvider, javax.inject.Provider sessionProvider) {
        this.provider1 = lazyComponentProvider;
        this.provider2 = eventProcessorProvider;
        this.provider3 = transmitterSchedulerProvider;
        this.provider4 = trackerSettingsProvider;
        this.provider5 = processExitCollectorProvider;
        this.provider6 = timeControllerProvider;
        this.provider7 = eventBusProvider;
        this.provider8 = eventLoggerProvider;
        this.provider9 = eventDispatcherProvider;
        this.provider10 = sessionProvider;
    }

    /**
     * The first argument is a dagger.Lazy, not the component itself. It is passed through unchanged
     * with the rest.
     */
    public static StateChangeHandler create(dagger.Lazy lazyComponent, EventProcessor eventProcessor, OnDemandTransmitterScheduler transmitterScheduler, TrackerSettings trackerSettings, ProcessExitCollector processExitCollector, TimeController timeController, EventBus eventBus, EventLogger eventLogger, EventDispatcher eventDispatcher, Session session) {
        // Hands the ten values to the StateChangeHandler constructor in the same order; no
        // argument is checked or replaced.
        return new StateChangeHandler(lazyComponent, eventProcessor, transmitterScheduler, trackerSettings, processExitCollector, timeController, eventBus, eventLogger, eventDispatcher, session);
    }

    /**
     * Static alias of the constructor, with the same argument order and no checks.
     */
    public static SessionFactory createFromProviders(javax.inject.Provider lazyComponentProvider, javax.inject.Provider eventProcessorProvider, javax.inject.Provider transmitterSchedulerProvider, javax.inject.Provider trackerSettingsProvider, javax.inject.Provider processExitCollectorProvider, javax.inject.Provider timeControllerProvider, javax.inject.Provider eventBusProvider, javax.inject.Provider eventLoggerProvider, javax.inject.Provider eventDispatcherProvider, javax.inject.Provider sessionProvider) {
        return new SessionFactory(lazyComponentProvider, eventProcessorProvider, transmitterSchedulerProvider, trackerSettingsProvider, processExitCollectorProvider, timeControllerProvider, eventBusProvider, eventLoggerProvider, eventDispatcherProvider, sessionProvider);
    }

    @Override
    public StateChangeHandler get() {
        // provider1 is not resolved with get() here but passed whole through DoubleCheck.lazy. The other nine
        // are resolved left to right, one get() each, with casts that fail at runtime on a
        // mismatched type.
        return create(DoubleCheck.lazy(this.provider1), (EventProcessor)this.provider2.get(), (OnDemandTransmitterScheduler)this.provider3.get(), (TrackerSettings)this.provider4.get(), (ProcessExitCollector)this.provider5.get(), (TimeController)this.provider6.get(), (EventBus) this.provider7.get(), (EventLogger) this.provider8.get(), (EventDispatcher) this.provider9.get(), (Session) this.provider10.get());
    }
}
