package app.tracking.di;

import app.time.TimeController;
import org.greenrobot.eventbus.EventBus;
import app.device.NetworkStateChecker;

/**
 * Each method sets one field of Tracking. The method names do not match the fields they set.
 */
public abstract class TrackerMembersInjector {
   public static void injectConfig(Tracking target, TimeController timeController) {
      target.timeController = timeController;
   }

   public static void injectSettings(Tracking target, EventBus eventBus) {
      target.eventBus = eventBus;
   }

   public static void injectStorage(Tracking target, NetworkStateChecker networkStateChecker) {
      target.networkStateChecker = networkStateChecker;
   }
}
