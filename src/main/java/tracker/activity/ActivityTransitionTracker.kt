package tracker.activity

import android.app.PendingIntent
import bus.ActivityTransitionResultEvent
import org.greenrobot.eventbus.EventBus;
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import app.tracker.ActivityConstants
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition
import mapping.ActivityTypeMapper
import org.greenrobot.eventbus.ThreadMode
import app.inject.EventProcessor
import app.tracking.control.TrackingStateController
import app.session.Session
import org.greenrobot.eventbus.Subscribe
import app.time.TimeController
import app.timer.ActivityListener
import app.timer.AsyncTimer
import app.sleep.WakeUpModule

/**
 * Walking or running starts a timer, and on timeout a wake up is scheduled for that transition.
 * Any other activity ends the sequence and schedules a wake up at once.
 */
internal class ActivityTransitionTracker(
    private val pendingIntent: PendingIntent,
    private val stateController: TrackingStateController,
    private val eventProcessor: EventProcessor,
    private val timeController: TimeController,
    private val wakeUpModule: WakeUpModule,
    private val client: ActivityRecognitionClient,
    private val asyncTimer: AsyncTimer,
    private val eventBus: EventBus,
    private val session: Session
) : ActivityListener {

    /**
     * The currently active moving transition.
     */
    private var currentTransition: AndroidActivityTransition? = null

    /**
     * The activity transition request, built once on creation.
     */
    private val transitionRequest = buildRequest()

    /**
     * Simple running state flag.
     */
    private var started = false

    /**
     * Stop and reset the current transition.
     */
    private fun resetTransition() {
        currentTransition = null
        asyncTimer.cancel()
        stateController.dispatchStop()
    }

    /**
     * Start and handle the active transition state.
     */
    private fun startTransition(transition: AndroidActivityTransition) {
        currentTransition = transition
        stateController.dispatchIdle()
        asyncTimer.schedule(ActivityConstants.config.transitionTimeout(), this)
    }

    /**
     * Handle the transition, based on the activity type.
     *
     * @param transition Activity transition, to handle.
     */
    private fun handleTransition(transition: AndroidActivityTransition) {
        // Every transition is processed, whether moving or not.
        eventProcessor.process(transition)

        // Handle based on the movement state
        if (isMoving(transition)) {

            // Nothing to do while the timer is already running
            if (!asyncTimer.isRunning()) {
                // Only the first moving transition starts the timer. Later walking or running
                // events keep it, so the timeout counts from the first one.
                startTransition(
                    transition = transition
                )
            }

        } else {

            // Reset the current transition sequence
            resetTransition()

            // Schedule the wake up, based on this transition
            wakeUpModule.scheduleWakeUp(transition)

        }
    }

    /**
     * Convert a activity transition event, into the internal representation.
     *
     * @param event Event to convert.
     * @return AndroidActivityTransition
     */
    private fun toAndroidTransition(event: ActivityTransitionEvent): AndroidActivityTransition {
        val mapper = ActivityTypeMapper
        val type = mapper.toActivity(event.activityType)
        val transition = mapper.toTransition(event.transitionType)
        // Nanoseconds to milliseconds, for example 5,000,000,000 ns becomes 5,000 ms.
        val millis = event.elapsedRealTimeNanos / 1000000L
        val timestamp = timeController.elapsedToTimestamp(millis)

        return AndroidActivityTransition(
            timestamp,
            type,
            transition
        )
    }

    /**
     * Simple internal function to build a new [ActivityTransitionRequest].
     */
    private fun buildRequest(): ActivityTransitionRequest {
        val transition = sequenceOf(
            createTransition(DetectedActivity.WALKING),
            createTransition(DetectedActivity.RUNNING),
            createTransition(DetectedActivity.ON_BICYCLE),
            createTransition(DetectedActivity.IN_VEHICLE),
            createTransition(DetectedActivity.STILL)
        )

        return ActivityTransitionRequest(
            transition.toMutableList()
        )
    }

    /**
     * A type converter to build an activity transition object.
     *
     * @return ActivityTransition
     */
    private fun createTransition(activityType: Int): ActivityTransition {
        // Only enter transitions are requested, so exits are never delivered.
        val transitionType = ActivityTransition.ACTIVITY_TRANSITION_ENTER

        return ActivityTransition.Builder()
            .setActivityType(activityType)
            .setActivityTransition(transitionType)
            .build()
    }

    /**
     * Test the given transition for:
     * 1. Walking
     * 2. Running
     *
     * @param transition Activity transition, to test.
     * @return Result.
     */
    private fun isMoving(transition: AndroidActivityTransition): Boolean {
        return (transition.activity == AndroidActivityTransition.Activity.WALKING ||
            transition.activity == AndroidActivityTransition.Activity.RUNNING)
    }

    /**
     * Request the activity transition updates, delivered to the [pendingIntent].
     */
    private fun requestUpdates() {
        client.requestActivityTransitionUpdates(
            transitionRequest,
            pendingIntent
        )
    }

    /**
     * Remove the activity transition updates for the [pendingIntent].
     */
    private fun removeUpdates() {
        client.removeActivityTransitionUpdates(pendingIntent)
    }

    // Lifecycle Functions

    /**
     * Start the activity recognition transition.
     */
    internal fun start() {
        // The reset runs before the started check, so a repeated start still cancels the timer and
        // dispatches stop.
        resetTransition()

        // Guards against registering on the bus and requesting updates twice.
        if (started) {
            return
        }

        started = true
        eventBus.register(this)
        requestUpdates()
    }

    /**
     * Stop the activity recognition transition.
     */
    internal fun stop() {
        started = false
        removeUpdates()
        resetTransition()
        // Unregistered last, after updates are removed and the transition is reset.
        eventBus.unregister(this)
    }

    // Delivery Functions

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityTransitionEvent(event: ActivityTransitionResultEvent) {
        val result = event.result

        // Handle every single event
        for (transitionEvent in result.transitionEvents) {

            // Skip the event, if it was already handled
            val latest = session.activityTransitionTimeNano
            // Only the last handled time is kept. Only a repeat of the most recent event is
            // skipped, and an older event delivered again is handled again.
            if (latest == transitionEvent.elapsedRealTimeNanos) {
                continue
            }

            // Store the event time, to only handle new events
            session.activityTransitionTimeNano = transitionEvent.elapsedRealTimeNanos

            // Handle the incoming transition request
            val transition = toAndroidTransition(transitionEvent)
            // The time is stored before handling, so a repeat delivery of this event is skipped.
            handleTransition(
                transition = transition
            )
        }
    }

    // Activity Listener

    override fun onTimeout() {
        // Null after a reset, and then no wake up is scheduled.
        val transition = currentTransition
            ?: return

        // Schedule the inactivity wake up event
        wakeUpModule.scheduleWakeUp(
            transition
        )
    }

}
