/*
 * Supplies a new ConnectivityTracker on every get call by taking one value from each of four
 * providers and passing them on in constructor order. The constructor and create only store the
 * providers, so nothing is resolved until get runs.
 */
package app.tracking.di;

import android.net.ConnectivityManager;

import app.inject.EventProcessor;
import org.greenrobot.eventbus.EventBus;
import app.session.Session;
import javax.inject.Provider;

public final class TrackerFactory implements Provider {
   private final Provider connectivityManagerProvider;
   private final Provider dispatcherProvider;
   private final Provider settingsProvider;
   private final Provider trackerProvider;

   public TrackerFactory(Provider trackerProvider, Provider connectivityManagerProvider, Provider settingsProvider, Provider dispatcherProvider) {
      this.trackerProvider = trackerProvider;
      this.connectivityManagerProvider = connectivityManagerProvider;
      this.settingsProvider = settingsProvider;
      this.dispatcherProvider = dispatcherProvider;
   }

   public static ConnectivityTracker createTracker(EventProcessor eventProcessor, ConnectivityManager connectivityManager, EventBus eventBus, Session session) {
      return new ConnectivityTracker(eventProcessor, connectivityManager, eventBus, session);
   }

   public static TrackerFactory create(Provider trackerProvider, Provider connectivityManagerProvider, Provider settingsProvider, Provider dispatcherProvider) {
      return new TrackerFactory(trackerProvider, connectivityManagerProvider, settingsProvider, dispatcherProvider);
   }

   @Override
   public ConnectivityTracker get() {
      // The casts go by position, not by field name: the third provider must yield an EventBus and
      // the fourth a Session. A value of any other type fails with ClassCastException here.
      return createTracker((EventProcessor)this.trackerProvider.get(), (ConnectivityManager)this.connectivityManagerProvider.get(), (EventBus)this.settingsProvider.get(), (Session)this.dispatcherProvider.get());
   }
}
