package tracker.activity;

import android.app.PendingIntent;
import app.inject.EventProcessor;
import app.session.Session;
import app.sleep.WakeUpModule;
import app.time.TimeController;
import app.timer.AsyncTimer;
import app.tracking.control.TrackingStateController;
import com.google.android.gms.location.ActivityRecognitionClient;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

/**
 * Builds a new ActivityTransitionTracker on each get(); the providers are in its constructor's order.
 */
public final class ActivityTransitionHandlerFactory implements Provider {
    private final Provider pendingIntentProvider;
    private final Provider trackingStateControllerProvider;
    private final Provider eventProcessorProvider;
    private final Provider timeControllerProvider;
    private final Provider wakeUpModuleProvider;
    private final Provider activityRecognitionClientProvider;
    private final Provider asyncTimerProvider;
    private final Provider eventBusProvider;
    private final Provider sessionProvider;

    public ActivityTransitionHandlerFactory(Provider pendingIntentProvider, Provider trackingStateControllerProvider, Provider eventProcessorProvider, Provider timeControllerProvider, Provider wakeUpModuleProvider, Provider activityRecognitionClientProvider, Provider asyncTimerProvider, Provider eventBusProvider, Provider sessionProvider) {
        this.pendingIntentProvider = pendingIntentProvider;
        this.trackingStateControllerProvider = trackingStateControllerProvider;
        this.eventProcessorProvider = eventProcessorProvider;
        this.timeControllerProvider = timeControllerProvider;
        this.wakeUpModuleProvider = wakeUpModuleProvider;
        this.activityRecognitionClientProvider = activityRecognitionClientProvider;
        this.asyncTimerProvider = asyncTimerProvider;
        this.eventBusProvider = eventBusProvider;
        this.sessionProvider = sessionProvider;
    }

    public static ActivityTransitionHandlerFactory create(Provider pendingIntentProvider, Provider trackingStateControllerProvider, Provider eventProcessorProvider, Provider timeControllerProvider, Provider wakeUpModuleProvider, Provider activityRecognitionClientProvider, Provider asyncTimerProvider, Provider eventBusProvider, Provider sessionProvider) {
        return new ActivityTransitionHandlerFactory(pendingIntentProvider, trackingStateControllerProvider, eventProcessorProvider, timeControllerProvider, wakeUpModuleProvider, activityRecognitionClientProvider, asyncTimerProvider, eventBusProvider, sessionProvider);
    }

    @Override
    public ActivityTransitionTracker get() {
        return new ActivityTransitionTracker((PendingIntent) pendingIntentProvider.get(),
                (TrackingStateController) trackingStateControllerProvider.get(),
                (EventProcessor) eventProcessorProvider.get(),
                (TimeController) timeControllerProvider.get(),
                (WakeUpModule) wakeUpModuleProvider.get(),
                (ActivityRecognitionClient) activityRecognitionClientProvider.get(),
                (AsyncTimer) asyncTimerProvider.get(),
                (EventBus) eventBusProvider.get(),
                (Session) sessionProvider.get());
    }
}
