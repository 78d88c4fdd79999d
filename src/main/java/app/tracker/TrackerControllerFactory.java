package app.tracker;

import app.config.IdentityManager;
import app.coroutines.DispatcherProvider;
import app.database.DatabaseProvider;
import app.device.LocationReceiverRegistrar;
import app.device.LocationSettingsManager;
import app.device.PermissionChecker;
import app.device.PowerState;
import app.events.EventDispatcher;
import app.notification.NotificationServiceManager;
import app.tracking.control.TrackingStateController;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;
import providers.TrackerSettings;
import tracker.work.EventBatchTransmitterWorkSpec;
import tracker.work.OnDemandTransmitterScheduler;

/**
 * Builds a new TrackerController on each get(); the providers are in its constructor's order.
 */
public final class TrackerControllerFactory implements Provider {
    private final Provider eventBatchTransmitterWorkSpecProvider;
    private final Provider onDemandTransmitterSchedulerProvider;
    private final Provider notificationServiceManagerProvider;
    private final Provider powerStateProvider;
    private final Provider locationReceiverRegistrarProvider;
    private final Provider locationSettingsManagerProvider;
    private final Provider permissionCheckerProvider;
    private final Provider trackingStateControllerProvider;
    private final Provider databaseProviderProvider;
    private final Provider eventBusProvider;
    private final Provider identityManagerProvider;
    private final Provider eventDispatcherProvider;
    private final Provider trackerSettingsProvider;
    private final Provider dispatcherProviderProvider;

    public TrackerControllerFactory(Provider eventBatchTransmitterWorkSpecProvider, Provider onDemandTransmitterSchedulerProvider, Provider notificationServiceManagerProvider, Provider powerStateProvider, Provider locationReceiverRegistrarProvider, Provider locationSettingsManagerProvider, Provider permissionCheckerProvider, Provider trackingStateControllerProvider, Provider databaseProviderProvider, Provider eventBusProvider, Provider identityManagerProvider, Provider eventDispatcherProvider, Provider trackerSettingsProvider, Provider dispatcherProviderProvider) {
        this.eventBatchTransmitterWorkSpecProvider = eventBatchTransmitterWorkSpecProvider;
        this.onDemandTransmitterSchedulerProvider = onDemandTransmitterSchedulerProvider;
        this.notificationServiceManagerProvider = notificationServiceManagerProvider;
        this.powerStateProvider = powerStateProvider;
        this.locationReceiverRegistrarProvider = locationReceiverRegistrarProvider;
        this.locationSettingsManagerProvider = locationSettingsManagerProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
        this.trackingStateControllerProvider = trackingStateControllerProvider;
        this.databaseProviderProvider = databaseProviderProvider;
        this.eventBusProvider = eventBusProvider;
        this.identityManagerProvider = identityManagerProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.trackerSettingsProvider = trackerSettingsProvider;
        this.dispatcherProviderProvider = dispatcherProviderProvider;
    }

    public static TrackerControllerFactory create(Provider eventBatchTransmitterWorkSpecProvider, Provider onDemandTransmitterSchedulerProvider, Provider notificationServiceManagerProvider, Provider powerStateProvider, Provider locationReceiverRegistrarProvider, Provider locationSettingsManagerProvider, Provider permissionCheckerProvider, Provider trackingStateControllerProvider, Provider databaseProviderProvider, Provider eventBusProvider, Provider identityManagerProvider, Provider eventDispatcherProvider, Provider trackerSettingsProvider, Provider dispatcherProviderProvider) {
        return new TrackerControllerFactory(eventBatchTransmitterWorkSpecProvider, onDemandTransmitterSchedulerProvider, notificationServiceManagerProvider, powerStateProvider, locationReceiverRegistrarProvider, locationSettingsManagerProvider, permissionCheckerProvider, trackingStateControllerProvider, databaseProviderProvider, eventBusProvider, identityManagerProvider, eventDispatcherProvider, trackerSettingsProvider, dispatcherProviderProvider);
    }

    @Override
    public TrackerController get() {
        return new TrackerController((EventBatchTransmitterWorkSpec) eventBatchTransmitterWorkSpecProvider.get(),
                (OnDemandTransmitterScheduler) onDemandTransmitterSchedulerProvider.get(),
                (NotificationServiceManager) notificationServiceManagerProvider.get(),
                (PowerState) powerStateProvider.get(),
                (LocationReceiverRegistrar) locationReceiverRegistrarProvider.get(),
                (LocationSettingsManager) locationSettingsManagerProvider.get(),
                (PermissionChecker) permissionCheckerProvider.get(),
                (TrackingStateController) trackingStateControllerProvider.get(),
                (DatabaseProvider) databaseProviderProvider.get(),
                (EventBus) eventBusProvider.get(),
                (IdentityManager) identityManagerProvider.get(),
                (EventDispatcher) eventDispatcherProvider.get(),
                (TrackerSettings) trackerSettingsProvider.get(),
                (DispatcherProvider) dispatcherProviderProvider.get());
    }
}
