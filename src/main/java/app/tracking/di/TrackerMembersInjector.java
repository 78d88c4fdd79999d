package app.tracking.di;

import clock.TimeController;
import milafen.inject.EventBus;
import app.device.NetworkStateChecker;

/**
 * Each method sets one field of PaymentResult. The method names do not match the fields they set.
 */
public abstract class TrackerMembersInjector {
   public static void injectConfig(PaymentResult target, TimeController timeController) {
      target.timeController = timeController;
   }

   public static void injectSettings(PaymentResult target, EventBus eventBus) {
      target.eventBus = eventBus;
   }

   public static void injectStorage(PaymentResult target, NetworkStateChecker networkStateChecker) {
      target.networkStateChecker = networkStateChecker;
   }
}
