/*
 * Supplies a new TrackingStateController each time get() is called, built from six
 * javax.inject.Provider sources kept in constructor order. get() asks each provider once, left to
 * right, casts each result to the matching parameter type and passes the six values to the static
 * create, which calls the controller's constructor directly. createFromProviders only forwards to
 * the constructor.
 */
package app.tracking.control;

import app.device.TrackingStarter;
import app.state.StoreFactory;
import app.sleep.SleepModule;
import app.sleep.WakeUpModule;
import app.session.Session;

public final class ScopeFactory implements javax.inject.Provider {
   private final javax.inject.Provider provider1;

   private final javax.inject.Provider provider2;

   private final javax.inject.Provider provider3;

   private final javax.inject.Provider provider4;

   private final javax.inject.Provider provider5;

   private final javax.inject.Provider provider6;

   /**
    * Stores the providers by position only: provider1 must yield a StateChangeHandler, provider2 a
    * StoreFactory and so on, because get() casts by that position.
    */
   public ScopeFactory(javax.inject.Provider stateChangeHandlerProvider, javax.inject.Provider storeFactoryProvider, javax.inject.Provider trackingStarterProvider, javax.inject.Provider sessionProvider, javax.inject.Provider wakeUpModuleProvider, javax.inject.Provider sleepModuleProvider) {
      this.provider1 = stateChangeHandlerProvider;
      this.provider2 = storeFactoryProvider;
      this.provider3 = trackingStarterProvider;
      this.provider4 = sessionProvider;
      this.provider5 = wakeUpModuleProvider;
      this.provider6 = sleepModuleProvider;
   }

   public static TrackingStateController create(StateChangeHandler stateChangeHandler, StoreFactory storeFactory, TrackingStarter trackingStarter, Session session, WakeUpModule wakeUpModule, SleepModule sleepModule) {
      return new TrackingStateController(stateChangeHandler, storeFactory, trackingStarter, session, wakeUpModule, sleepModule);
   }

   public static ScopeFactory createFromProviders(javax.inject.Provider stateChangeHandlerProvider, javax.inject.Provider storeFactoryProvider, javax.inject.Provider trackingStarterProvider, javax.inject.Provider sessionProvider, javax.inject.Provider wakeUpModuleProvider, javax.inject.Provider sleepModuleProvider) {
      return new ScopeFactory(stateChangeHandlerProvider, storeFactoryProvider, trackingStarterProvider, sessionProvider, wakeUpModuleProvider, sleepModuleProvider);
   }

   @Override
   public TrackingStateController get() {
      // Nothing is cached, so two calls give two controllers. A provider that returns the wrong
      // type fails here with a ClassCastException.
      return create((StateChangeHandler)this.provider1.get(), (StoreFactory)this.provider2.get(), (TrackingStarter)this.provider3.get(), (Session)this.provider4.get(), (WakeUpModule)this.provider5.get(), (SleepModule)this.provider6.get());
   }
}
