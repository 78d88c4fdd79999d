package tracker.activity;

import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import org.greenrobot.eventbus.EventBus;

/**
 * Fills ActivityTransitionReceiver's members from the graph.
 */
public final class ActivityTransitionInjector {
    public static void injectExtractor(ActivityTransitionReceiver instance, ActivityResultExtractor extractor) {
        instance.resultExtractor = extractor;
    }

    public static void injectEventBus(ActivityTransitionReceiver instance, EventBus eventBus) {
        instance.eventBus = eventBus;
    }
}
