package app.tracking.control

import app.events.EventDispatcher
import app.factory.ProcessExitCollector
import app.inject.EventProcessor
import app.session.Session
import app.state.ActivityState
import app.time.TimeController
import app.tracking.EventLogger
import dagger.Lazy
import de.solvaren.tracker.internal.core.events.BaseEvent
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import milafen.inject.AutoStartBusEvent
import milafen.inject.AutoStopBusEvent
import org.greenrobot.eventbus.EventBus
import providers.TrackerSettings
import tracker.work.OnDemandTransmitterScheduler

/**
 * Acts on each change of the tracking state: records it (ToggleTracking, ToggleStandby), tells
 * the bus when tracking stops or starts by itself, switches the tracking components, and has the
 * events sent when tracking stops.
 */
internal class StateChangeHandler(
    private val components: Lazy<TrackingComponents>,
    private val eventProcessor: EventProcessor,
    private val transmitterScheduler: OnDemandTransmitterScheduler,
    private val trackerSettings: TrackerSettings,
    private val processExitCollector: ProcessExitCollector,
    private val timeController: TimeController,
    private val eventBus: EventBus,
    private val debugger: EventLogger,
    private val messenger: EventDispatcher,
    private val session: Session
) {
    /** Tracking comes back in [state], after a start of the SDK. */
    fun onRestore(state: ActivityState) {
        processExitCollector.collect()
        trackerSettings.sendSettings()
        eventProcessor.process(ToggleStandby(timeController.now(), state != ActivityState.Awake, ToggleStandby.Reason.RESTART))
        components.get().apply(state)
    }

    fun onStateChanged(from: ActivityState, to: ActivityState) {
        val now = timeController.now()
        val reason = session.interruptionReason
        debugger.logEvent(EventLogger.EventTopic.STATE, "${from.label} -> ${to.label} ($reason)")
        messenger.dispatch(MachineState(now, from, to))
        when {
            from == ActivityState.Stopped -> eventProcessor.process(ToggleTracking(now, true, reason))
            to == ActivityState.Stopped -> eventProcessor.process(ToggleTracking(now, false, reason))
            to == ActivityState.Interrupted -> eventBus.post(AutoStopBusEvent(reason))
            from == ActivityState.Interrupted -> eventBus.post(AutoStartBusEvent(reason))
            to == ActivityState.Awake -> eventProcessor.process(ToggleStandby(now, false, ToggleStandby.Reason.ACTIVITY_TRANSITION))
            from == ActivityState.Awake -> eventProcessor.process(ToggleStandby(now, true, ToggleStandby.Reason.ACTIVITY_TRANSITION))
        }
        components.get().apply(to)
        if (to == ActivityState.Stopped) {
            transmitterScheduler.enqueue()
        }
    }

    /** The change of state, for the event dispatcher's listener only. */
    private class MachineState(
        override val timestamp: Long,
        from: ActivityState,
        to: ActivityState
    ) : BaseEvent {
        override val type = BaseEvent.Type.MachineState
        override val attributes: Map<String, Any?> = mapOf("from" to from.label, "to" to to.label)
    }
}
