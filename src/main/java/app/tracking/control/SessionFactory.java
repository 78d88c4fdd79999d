package app.tracking.control;

import app.events.EventDispatcher;
import app.factory.ProcessExitCollector;
import app.inject.EventProcessor;
import app.tracking.EventLogger;
import e5.b_2;
import time.TimeController;
import milafen.inject.EventBus;
import providers.TrackerSettings;
import tracker.work.OnDemandTransmitterScheduler;
import session.Session;

/**
 * Builds a new StateChangeHandler on each get() call. Nine of the ten providers are resolved on
 * every call.
 */
public final class SessionFactory implements y5.a_2 {
    private final y5.a_2 provider1;

    private final y5.a_2 provider2;

    private final y5.a_2 provider3;

    private final y5.a_2 provider4;

    private final y5.a_2 provider5;

    private final y5.a_2 provider6;

    private final y5.a_2 provider7;

    private final y5.a_2 provider8;

    private final y5.a_2 provider9;

    private final y5.a_2 provider10;

    /**
     * Field order follows parameter order, and providerN supplies argument N of create. Keep the
     * constructor, createFromProviders, create and get aligned when adding or removing a
     * dependency.
     */
    public SessionFactory(y5.a_2 lazyComponentProvider, y5.a_2 eventProcessorProvider, y5.a_2 transmitterSchedulerProvider, y5.a_2 trackerSettingsProvider, y5.a_2 processExitCollectorProvider, y5.a_2 timeControllerProvider, y5.a_2 eventBusProvider, y5.a_2 eventLoggerProvider, y5.a_2 eventDispatcherProvider, y5.a_2 sessionProvider) {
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
     * The first argument is a d5.a_2, not the component itself. It is passed through unchanged
     * with the rest.
     */
    public static StateChangeHandler create(d5.a_2 lazyComponent, EventProcessor eventProcessor, OnDemandTransmitterScheduler transmitterScheduler, TrackerSettings trackerSettings, ProcessExitCollector processExitCollector, TimeController timeController, EventBus eventBus, EventLogger eventLogger, EventDispatcher eventDispatcher, Session session) {
        return new StateChangeHandler(lazyComponent, eventProcessor, transmitterScheduler, trackerSettings, processExitCollector, timeController, eventBus, eventLogger, eventDispatcher, session);
    }

    public static SessionFactory createFromProviders(y5.a_2 lazyComponentProvider, y5.a_2 eventProcessorProvider, y5.a_2 transmitterSchedulerProvider, y5.a_2 trackerSettingsProvider, y5.a_2 processExitCollectorProvider, y5.a_2 timeControllerProvider, y5.a_2 eventBusProvider, y5.a_2 eventLoggerProvider, y5.a_2 eventDispatcherProvider, y5.a_2 sessionProvider) {
        return new SessionFactory(lazyComponentProvider, eventProcessorProvider, transmitterSchedulerProvider, trackerSettingsProvider, processExitCollectorProvider, timeControllerProvider, eventBusProvider, eventLoggerProvider, eventDispatcherProvider, sessionProvider);
    }

    @Override
    public StateChangeHandler get() {
        // provider1 is not resolved with get() here but passed whole through b_2.a. The other nine
        // are resolved left to right, one get() each, with casts that fail at runtime on a
        // mismatched type.
        return create(b_2.a(this.provider1), (EventProcessor)this.provider2.get(), (OnDemandTransmitterScheduler)this.provider3.get(), (TrackerSettings)this.provider4.get(), (ProcessExitCollector)this.provider5.get(), (TimeController)this.provider6.get(), (EventBus) this.provider7.get(), (EventLogger) this.provider8.get(), (EventDispatcher) this.provider9.get(), (Session) this.provider10.get());
    }
}
