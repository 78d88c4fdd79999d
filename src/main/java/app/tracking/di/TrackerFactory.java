package app.tracking.di;

import android.net.ConnectivityManager;

import app.inject.EventProcessor;
import milafen.inject.EventBus;
import session.Session;
import provider.Provider2;

/**
 * Each get() builds a new ConnectivityTracker. Nothing is cached.
 */
public final class TrackerFactory implements Provider2 {
   private final Provider2 connectivityManagerProvider;
   private final Provider2 dispatcherProvider;
   private final Provider2 settingsProvider;
   private final Provider2 trackerProvider;

   public TrackerFactory(Provider2 trackerProvider, Provider2 connectivityManagerProvider, Provider2 settingsProvider, Provider2 dispatcherProvider) {
      this.trackerProvider = trackerProvider;
      this.connectivityManagerProvider = connectivityManagerProvider;
      this.settingsProvider = settingsProvider;
      this.dispatcherProvider = dispatcherProvider;
   }

   /**
    * Lets a tracker be built directly, without going through providers.
    */
   public static ConnectivityTracker createTracker(EventProcessor eventProcessor, ConnectivityManager connectivityManager, EventBus eventBus, Session session) {
      return new ConnectivityTracker(eventProcessor, connectivityManager, eventBus, session);
   }

   public static TrackerFactory create(Provider2 trackerProvider, Provider2 connectivityManagerProvider, Provider2 settingsProvider, Provider2 dispatcherProvider) {
      return new TrackerFactory(trackerProvider, connectivityManagerProvider, settingsProvider, dispatcherProvider);
   }

   @Override
   public ConnectivityTracker get() {
      // Providers are used by position, not by name. The settings provider must yield an EventBus
      // and the dispatcher provider a Session, or the casts throw ClassCastException.
      return createTracker((EventProcessor)this.trackerProvider.get(), (ConnectivityManager)this.connectivityManagerProvider.get(), (EventBus)this.settingsProvider.get(), (Session)this.dispatcherProvider.get());
   }
}
