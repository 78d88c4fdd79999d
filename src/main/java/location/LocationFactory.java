/*
 * Provider that builds a FusedLocationTracker from nine other providers. The constructor and
 * newFactory only store the providers. Each get call asks every provider for its value, casts it,
 * and hands the values to provideInstance by position. Because of that, the field names don't tell
 * the types: storageProvider must yield a TimeController and trackerProvider an EventBus.
 * provideInstance can also be called directly with ready objects.
 */
package location;

import com.google.android.gms.location.FusedLocationProviderClient;
import app.tracking.control.TrackingStateController;
import org.greenrobot.eventbus.EventBus;
import app.inject.EventProcessor;
import javax.inject.Provider;
import app.session.Session;
import app.sleep.SleepModule;
import app.timer.AsyncTimer;
import app.time.TimeController;
import app.tracking.EventLogger;

public final class LocationFactory implements Provider {

    /**
     * Each provider is read only in get; one that yields the wrong type fails there with
     * ClassCastException.
     */
    private final Provider configProvider;

    private final Provider locationClientProvider;

    private final Provider repositoryProvider;

    private final Provider storageProvider;

    private final Provider settingsProvider;

    private final Provider analyticsProvider;

    private final Provider trackerProvider;

    private final Provider mapperProvider;

    private final Provider executorProvider;

    /**
     * Providers are stored without being called, so dependencies are only resolved when get runs.
     */
    public LocationFactory(
            Provider configProvider,
            Provider locationClientProvider,
            Provider repositoryProvider,
            Provider storageProvider,
            Provider settingsProvider,
            Provider analyticsProvider,
            Provider trackerProvider,
            Provider mapperProvider,
            Provider executorProvider
    ) {
        this.configProvider = configProvider;
        this.locationClientProvider = locationClientProvider;
        this.repositoryProvider = repositoryProvider;
        this.storageProvider = storageProvider;
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
        this.trackerProvider = trackerProvider;
        this.mapperProvider = mapperProvider;
        this.executorProvider = executorProvider;
    }

    /**
     * The parameters reuse the provider names but take the ready objects, and they are passed on
     * in the order received.
     */
    public static FusedLocationTracker provideInstance(
            EventProcessor configProvider,
            FusedLocationProviderClient locationClientProvider,
            TrackingStateController repositoryProvider,
            TimeController storageProvider,
            SleepModule settingsProvider,
            Session analyticsProvider,
            EventBus trackerProvider,
            EventLogger mapperProvider,
            AsyncTimer executorProvider) {
        return new FusedLocationTracker(
                configProvider,
                locationClientProvider,
                repositoryProvider,
                storageProvider,
                settingsProvider,
                analyticsProvider,
                trackerProvider,
                mapperProvider,
                executorProvider);
    }

    /**
     * Same effect as the constructor: stores the providers and calls none of them.
     */
    public static LocationFactory newFactory(
            Provider configProvider,
            Provider locationClientProvider,
            Provider repositoryProvider,
            Provider storageProvider,
            Provider settingsProvider,
            Provider analyticsProvider,
            Provider trackerProvider,
            Provider mapperProvider,
            Provider executorProvider
    ) {
        return new LocationFactory(
                configProvider,
                locationClientProvider,
                repositoryProvider,
                storageProvider,
                settingsProvider,
                analyticsProvider,
                trackerProvider,
                mapperProvider,
                executorProvider);
    }

    @Override
    public FusedLocationTracker get() {
        // All nine providers are called left to right on every get, so each call builds a new
        // tracker. If a provider throws, no tracker is created.
        return provideInstance(
                (EventProcessor) this.configProvider.get(),
                (FusedLocationProviderClient) this.locationClientProvider.get(),
                (TrackingStateController) this.repositoryProvider.get(),
                (TimeController) this.storageProvider.get(),
                (SleepModule) this.settingsProvider.get(),
                (Session) this.analyticsProvider.get(),
                (EventBus) this.trackerProvider.get(),
                (EventLogger) this.mapperProvider.get(),
                (AsyncTimer) this.executorProvider.get());
    }
}
