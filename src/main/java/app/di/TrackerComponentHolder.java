/*
 * Builds the tracker's dependency graph with the Dagger runtime and hands it out as a
 * TrackerComponent. A Builder collects the modules, and build fills in defaults for every module
 * except AppModule. build then creates one TrackerComponentImpl, whose constructor wires all
 * providers in a fixed order. Most providers are wrapped in DoubleCheck, so each yields one shared
 * instance per component, created on its first get. Two dependency cycles are closed with
 * DelegateFactory placeholders that initialize fills later. The inject methods then read from
 * these providers to set the fields of workers, receivers, services and other objects created
 * elsewhere.
 */
package app.di;

import android.app.Application;
import android.content.IntentFilter;

import com.google.android.gms.location.FusedLocationProviderClient;

import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiver;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import de.solvaren.tracker.internal.work.BatteryCheckerWorker;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import de.solvaren.tracker.internal.work.LocationCheckerWorker;
import de.solvaren.tracker.internal.work.OnDemandTransmitterWorker;
import de.solvaren.tracker.internal.work.TrackerCheckerWorker;

import app.tracker.SolvaRenImpl;
import app.tracker.SolvaRenInjector;
import app.tracker.TrackerController;

import app.tracking.di.Tracking;
import app.tracking.di.TrackerFactory;
import app.tracking.di.TrackerMembersInjector;

import components.ActivityComponents;
import components.AppComponents;
import components.FragmentComponents;

import app.di2.ActivityManagerFactory;
import app.di2.ActivityRecognitionClientFactory;
import app.di2.AnalyticsFactory;
import app.di2.AppModule;
import app.di2.ApplicationFactory;
import app.di2.ConfigFactory;
import app.di2.ConverterFactory;
import app.di2.DataStoreFactory;
import app.di2.DatabaseBuilderFactory;
import app.di2.FusedLocationProviderClientFactory;
import app.di2.GeofencingClientFactory;
import app.di2.IntentFilterFactory;
import app.di2.LocationModule;
import app.di2.NotificationManagerFactory;
import app.di2.PackageManagerFactory;
import app.di2.PendingIntentFactory;
import app.di2.PowerManagerFactory;
import app.di2.PreferencesFactory;
import app.di2.ProcessorFactory;
import app.di2.RecorderFactory;
import app.di2.ResolverFactory;
import app.di2.SchedulerFactory;
import app.di2.SensorDataModuleFactory;
import app.di2.SensorManagerFactory;
import app.di2.SensorReaderFactory;
import app.di2.WorkManagerFactory;

import injectors.ActivityInjector;
import injectors.AppComponentInjector;
import injectors.BootReceiverInjector;
import injectors.FragmentInjector;

import app.device.ApplicationSessionFactory;
import app.device.ApplicationSettingsFactory;
import app.device.NetworkStateChecker;
import app.device.PowerState;
import providers.TrackerSettings;

import app.events.EventDispatcher;


import app.battery.BatteryDataCollector;
import app.battery.BatteryStateReporter;

import tracker.activity.ActivityResultExtractor;
import tracker.activity.ActivityResultExtractorFactory;
import tracker.activity.ActivityTransitionHandlerFactory;
import tracker.activity.ActivityTransitionInjector;

import app.geofence.GeofenceReceiverInjector;
import app.geofence.GeofenceEventParser;
import app.geofence.GeofenceStateProvider;

import app.inject.EventProcessor;


import app.tracking.control.TrackingStateController;

import app.service.NotifierFactory;

import app.injection.StateServiceInjector;

import app.factory.ManagerFactory;
import app.factory.SharedFactory;




import app.serialization.EventSerializerFactory;

import org.greenrobot.eventbus.EventBus;


import factories.ControllerFactory;



import tracker.transmission.EventBatchUploader;
import tracker.transmission.EventBatchUploaderFactory;
import tracker.transmission.TransmissionIdGenerator_Factory;

import tracker.work.BatteryCheckerWorkerInjector;
import tracker.work.EventBatchTransmitterWorkerInjector;
import tracker.work.EventBatchWorkerFactory;
import tracker.work.LocationCheckerWorkerInjector;
import tracker.work.LocationWorkerFactory;
import tracker.work.OnDemandTransmitterWorkerInjector;
import tracker.work.TrackerCheckerWorkerInjector;
import tracker.work.TrackerWorkerFactory;

import app.time.TimeController;

import app.notification.NotificationServiceManager;
import app.notification.NotificationServiceManagerFactory;

import app.sleep.SleepModule;


import app.coroutines.DispatcherProvider;

import app.di2.ApiModule;
import app.di2.BroadcastPendingIntentFactory;
import app.di2.ClientFactory;
import app.di2.EventBusFactory;
import app.di2.ExecutorFactory;
import app.di2.MapperFactory;
import app.di2.RepositoryFactory;
import app.di2.ServicePendingIntentFactory;
import app.di2.SettingsRepositoryFactory;
import app.di2.SystemServiceModule;
import app.factory2.SensorFactory;
import app.device.ApplicationPowerManagerFactory;
import app.device.CompositeServiceFactory;
import app.device.TrackingStarter;
import app.battery.ComponentFactory;
import app.config.FactoryProvider;
import app.config.GroupProvider;
import app.database.DatabaseProvider;
import app.geofence.GeofenceScannerProvider;
import app.inject.ServiceProvider;
import app.injection.ApplicationBoundFactory;
import app.sensor.SensorComponentProvider;
import app.tracking.EventLogger;
import app.tracking.ReaderProvider;
import app.tracking.control.ScopeFactory;
import app.tracking.control.ServiceFactory;
import location.LocationFactory;
import milafen.inject.MilafenProvider;
import org.greenrobot.eventbus.EventBus;
import providers.ScannerFactory;
import tracker.work.PairedWorkerFactory;
import tracker.work.SingleWorkerFactory;
import wakelock.PowerManagerProvider;
import app.tracker.TrackerControllerFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.collector.DataCollectorFactory;

/**
 * Unchecked and raw-type warnings are silenced because the provider fields are raw Provider
 * values. Each inject method casts the result of get to the type its injector expects.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public abstract class TrackerComponentHolder {
  // Callers obtain a Builder, set at least the AppModule and call build. Each builder produces an
  // independent component with its own set of singletons.
  public static Builder builder() {
    return new Builder();
  }

  // Each setter rejects null at once, because Preconditions.checkNotNull throws
  // NullPointerException, and returns the builder for chaining. Calling a setter twice keeps the
  // last value.
  public static final class Builder {
    private AppModule appModule;

    /**
     * Passed to initialize, which uses it for the permission checker, activity recognition, fused
     * location, geofencing, sensor reader, sleep module and location request providers.
     */
    private LocationModule locationModule;

    /**
     * Holds the ApiModule given to setStorageModule. initialize uses it only to build the settings
     * repository behind storageProvider.
     */
    private ApiModule storageModule;

    /**
     * Holds the SystemServiceModule given to setDataModule. initialize uses it for the scheduler
     * and for the notification, power, location, connectivity, sensor, activity and package
     * manager lookups.
     */
    private SystemServiceModule dataModule;

    /**
     * Only build assigns this field, with a new PendingIntentFactory. It feeds the broadcast and
     * service pending-intent providers and the intent-filter provider.
     */
    private PendingIntentFactory pendingIntentFactory;

    private Builder() {
    }

    public Builder setAppModule(AppModule appModule) {
      this.appModule = (AppModule) Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setNetworkModule(LocationModule locationModule) {
      this.locationModule = (LocationModule) Preconditions.checkNotNull(locationModule);
      return this;
    }

    public Builder setStorageModule(ApiModule storageModule) {
      this.storageModule = (ApiModule) Preconditions.checkNotNull(storageModule);
      return this;
    }

    public Builder setDataModule(SystemServiceModule dataModule) {
      this.dataModule = (SystemServiceModule) Preconditions.checkNotNull(dataModule);
      return this;
    }

    /**
     * Only the AppModule is required. checkBuilderRequirement throws IllegalStateException naming
     * AppModule if setAppModule was never called. Every other module falls back to a fresh default
     * instance, so the shortest valid chain is builder().setAppModule(module).build().
     */
    public TrackerComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (locationModule == null) {
        this.locationModule = new LocationModule();
      }
      if (storageModule == null) {
        this.storageModule = new ApiModule();
      }
      if (dataModule == null) {
        this.dataModule = new SystemServiceModule();
      }
      if (pendingIntentFactory == null) {
        this.pendingIntentFactory = new PendingIntentFactory();
      }
      return new TrackerComponentImpl(appModule, locationModule, storageModule, dataModule, pendingIntentFactory);
    }
  }

  // Keeps every provider in a field so that the inject methods can reach them after construction.
  // Each field is assigned exactly once, inside initialize. DelegateFactory.setDelegate completes
  // a placeholder without replacing the field that holds it.
  private static final class TrackerComponentImpl implements TrackerComponent {
    private final TrackerComponentImpl componentSelf = this;

    /**
     * The providers are stored raw, and the inject methods cast each result of get at the point of
     * use.
     */
    private Provider configProvider;

    private Provider applicationProvider;

    private Provider workManagerProvider;

    private Provider eventBatchWorkerProvider;

    private Provider onDemandWorkerProvider;

    private Provider notificationManagerProvider;

    private Provider sharedProvider;

    private Provider notificationServiceManagerProvider;

    private Provider powerManagerProvider;

    private Provider powerStateProvider;

    private Provider resolverProvider;

    private Provider applicationSettingsProvider;

    private Provider locationManagerProvider;

    private Provider schedulerProvider;

    private Provider locationStateProvider;

    private Provider applicationSessionProvider;

    private Provider databaseBuilderProvider;

    private Provider dataStoreProvider;

    private Provider preferencesProvider;

    private Provider controllerProvider;

    private Provider recorderProvider;

    private Provider processorProvider;

    private Provider converterProvider;

    private Provider eventDispatcherProvider;

    private Provider eventProcessorProvider;

    private Provider timeControllerProvider;

    private Provider readerProvider;

    private Provider wakeLockProvider;

    private Provider notifierProvider;

    private Provider stateServiceControllerProvider;

    private Provider activityTransitionPendingIntentProvider;

    private Provider trackingStateControllerProvider;

    private Provider permissionCheckerProvider;

    private Provider activityRecognitionClientProvider;

    private Provider dataCollectorProvider;

    private Provider storageConfigProvider;

    private Provider eventStoreProvider;

    private Provider activityTransitionHandlerProvider;

    private Provider connectivityManagerProvider;

    private Provider trackerProvider;

    private Provider sensorManagerProvider;

    private Provider sensorReaderProvider;

    private Provider fusedLocationProviderClientProvider;

    private Provider sleepModuleProvider;

    private Provider locationProvider;

    private Provider deviceMonitorProvider;

    private Provider geofencePendingIntentProvider;

    private Provider geofencingClientProvider;

    private Provider geofenceScannerProvider;

    private Provider sensorComponentProvider;

    private Provider sensorDataModuleProvider;

    private Provider analyticsProvider;

    private Provider batteryStateReporterProvider;

    private Provider intentFilterProvider;

    private Provider batteryDataCollectorProvider;

    private Provider trackerWorkerProvider;

    private Provider locationWorkerProvider;

    private Provider batteryWorkerProvider;

    private Provider trackerControllerProvider;

    private Provider trackingServicesProvider;

    private Provider uploadSchedulerProvider;

    private Provider activityManagerProvider;

    private Provider managerProvider;

    private Provider trackingStarterProvider;

    private Provider locationRequestProvider;

    private Provider trackerSettingsProvider;

    private Provider eventSerializerProvider;

    private Provider packageManagerProvider;

    private Provider requestHeadersProvider;

    private Provider httpClientProvider;

    private Provider apiServiceProvider;

    private Provider geofenceStateProvider;

    private Provider storageProvider;

    private Provider networkStateCheckerProvider;

    private Provider transmissionIdGeneratorProvider;

    private Provider eventBatchUploaderProvider;

    private Provider activityResultExtractorProvider;

    /**
     * All wiring finishes here, before build returns. A DoubleCheck-wrapped provider still creates
     * its value only on its first get, and not during construction.
     */
    private TrackerComponentImpl(AppModule appModuleParam,
        LocationModule locationModuleParam, ApiModule storageModuleParam,
        SystemServiceModule dataModuleParam, PendingIntentFactory pendingIntentFactoryParam) {

      initialize(appModuleParam, locationModuleParam, storageModuleParam, dataModuleParam, pendingIntentFactoryParam);

    }

    /**
     * Order matters here. Each create call receives the current value of the provider fields it
     * names, so a provider must be assigned before any line that passes it on. Moving a line above
     * its dependency would pass null. For example, workManagerProvider needs applicationProvider,
     * which is assigned one line earlier. The two DelegateFactory fields are the only exception:
     * they are assigned as placeholders first and completed later.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam,
        final LocationModule locationModuleParam, final ApiModule storageModuleParam,
        final SystemServiceModule dataModuleParam, final PendingIntentFactory pendingIntentFactoryParam) {
      // DoubleCheck memoizes with double-checked locking. The first get builds the config, and
      // every later get returns that same object, even when workers and receivers ask for it
      // concurrently on different threads.
      this.configProvider = DoubleCheck.provider(ConfigFactory.create(appModuleParam));
      this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModuleParam));
      this.workManagerProvider = DoubleCheck.provider(WorkManagerFactory.create(appModuleParam, applicationProvider));
      this.eventBatchWorkerProvider = DoubleCheck.provider(EventBatchWorkerFactory.create(configProvider, workManagerProvider));
      this.onDemandWorkerProvider = DoubleCheck.provider(SingleWorkerFactory.create(workManagerProvider));
      this.notificationManagerProvider = DoubleCheck.provider(NotificationManagerFactory.create(dataModuleParam, applicationProvider));
      // Wrapped in DoubleCheck, so every provider that takes sharedProvider receives the same
      // object within this component.
      this.sharedProvider = DoubleCheck.provider(SharedFactory.getInstance());
      this.notificationServiceManagerProvider = DoubleCheck.provider(NotificationServiceManagerFactory.create(notificationManagerProvider, sharedProvider));
      this.powerManagerProvider = DoubleCheck.provider(PowerManagerFactory.create(dataModuleParam, applicationProvider));
      this.powerStateProvider = DoubleCheck.provider(ApplicationPowerManagerFactory.create(applicationProvider, powerManagerProvider));
      // This provider is not wrapped in DoubleCheck, so this component does not cache it and each
      // get reaches the factory. Its only consumer is the application-settings provider, which is
      // cached.
      this.resolverProvider = ResolverFactory.create(appModuleParam);
      this.applicationSettingsProvider = DoubleCheck.provider(ApplicationSettingsFactory.create(applicationProvider, resolverProvider));
      // The name is fully qualified because two LocationManagerFactory classes are used. This one
      // from app.di2 looks up the system service. The app.device one two lines below builds the
      // location state on top of that service and the scheduler.
      this.locationManagerProvider = DoubleCheck.provider(app.di2.LocationManagerFactory.create(dataModuleParam, applicationProvider));
      this.schedulerProvider = DoubleCheck.provider(SchedulerFactory.create(dataModuleParam));
      this.locationStateProvider = DoubleCheck.provider(app.device.LocationManagerFactory.create(locationManagerProvider, schedulerProvider));
      this.applicationSessionProvider = DoubleCheck.provider(ApplicationSessionFactory.create(applicationProvider, sharedProvider));
      this.databaseBuilderProvider = DoubleCheck.provider(DatabaseBuilderFactory.create(appModuleParam, applicationProvider));
      this.dataStoreProvider = DoubleCheck.provider(DataStoreFactory.create(appModuleParam, applicationProvider));
      this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(appModuleParam));
      this.controllerProvider = DoubleCheck.provider(ControllerFactory.of(configProvider, dataStoreProvider, preferencesProvider));
      this.recorderProvider = DoubleCheck.provider(RecorderFactory.create(appModuleParam, applicationProvider, databaseBuilderProvider, controllerProvider));
      // The coroutine SingletonProvider instance is passed in directly, not stored in a field. The
      // same expression is also passed to the event processor, data collector and tracker
      // controller providers.
      this.processorProvider = DoubleCheck.provider(ProcessorFactory.create(appModuleParam, recorderProvider, app.coroutines.SingletonProvider.getInstance()));
      this.converterProvider = DoubleCheck.provider(ConverterFactory.create(appModuleParam));
      // The name is fully qualified because app.events and app.coroutines each provide a class
      // named SingletonProvider.
      this.eventDispatcherProvider = DoubleCheck.provider(app.events.SingletonProvider.getInstance());
      this.eventProcessorProvider = DoubleCheck.provider(ServiceProvider.create(processorProvider, converterProvider, eventDispatcherProvider, app.coroutines.SingletonProvider.getInstance()));
      // The inject methods later cast this provider's value to TimeController. It is also passed
      // to many providers built after it, so it must stay above them.
      this.timeControllerProvider = DoubleCheck.provider(EventBusFactory.create(appModuleParam));
      this.readerProvider = DoubleCheck.provider(ReaderProvider.of(eventProcessorProvider, timeControllerProvider));
      // The wake-lock and notifier providers are not wrapped in DoubleCheck. Each is consumed only
      // by the next line's consumer, and the notifier feeds only the cached state service
      // controller.
      this.wakeLockProvider = PowerManagerProvider.wrap(powerManagerProvider);
      this.notifierProvider = NotifierFactory.create(applicationProvider, wakeLockProvider);
      this.stateServiceControllerProvider = DoubleCheck.provider(ApplicationBoundFactory.create(applicationProvider, readerProvider, notifierProvider));
      this.activityTransitionPendingIntentProvider = DoubleCheck.provider(BroadcastPendingIntentFactory.create(pendingIntentFactoryParam, applicationProvider, sharedProvider));
      // Resolved later: the state controller and the components built on it depend on each other
      this.trackingStateControllerProvider = new DelegateFactory();
      this.permissionCheckerProvider = DoubleCheck.provider(MapperFactory.create(locationModuleParam, timeControllerProvider));
      this.activityRecognitionClientProvider = DoubleCheck.provider(ActivityRecognitionClientFactory.create(locationModuleParam, applicationProvider));
      // This provider is not cached either. The activity-transition, location and device-monitor
      // providers each receive this same provider object.
      this.dataCollectorProvider = DataCollectorFactory.create(app.coroutines.SingletonProvider.getInstance());
      this.storageConfigProvider = DoubleCheck.provider(ClientFactory.create(appModuleParam));
      this.eventStoreProvider = DoubleCheck.provider(MilafenProvider.create(storageConfigProvider));
      // Receives the trackingStateControllerProvider placeholder, so this handler's provider must
      // not call get on it before the delegate is set below.
      this.activityTransitionHandlerProvider = DoubleCheck.provider(ActivityTransitionHandlerFactory.create(activityTransitionPendingIntentProvider, trackingStateControllerProvider, eventProcessorProvider, timeControllerProvider, permissionCheckerProvider, activityRecognitionClientProvider, dataCollectorProvider, eventStoreProvider, configProvider));
      this.connectivityManagerProvider = DoubleCheck.provider(app.di2.ConnectivityManagerFactory.create(dataModuleParam, applicationProvider));
      this.trackerProvider = DoubleCheck.provider(TrackerFactory.create(eventProcessorProvider, connectivityManagerProvider, eventStoreProvider, configProvider));
      this.sensorManagerProvider = DoubleCheck.provider(SensorManagerFactory.create(dataModuleParam, applicationProvider));
      this.sensorReaderProvider = DoubleCheck.provider(SensorReaderFactory.create(locationModuleParam, sensorManagerProvider, SensorFactory.create(), eventProcessorProvider, timeControllerProvider));
      this.fusedLocationProviderClientProvider = DoubleCheck.provider(FusedLocationProviderClientFactory.create(locationModuleParam, applicationProvider));
      this.sleepModuleProvider = DoubleCheck.provider(RepositoryFactory.create(locationModuleParam, timeControllerProvider));
      // Also receives the placeholder state controller, together with the shared event processor,
      // time controller, event store and reader.
      this.locationProvider = DoubleCheck.provider(LocationFactory.newFactory(eventProcessorProvider, fusedLocationProviderClientProvider, trackingStateControllerProvider, timeControllerProvider, sleepModuleProvider, configProvider, eventStoreProvider, readerProvider, dataCollectorProvider));
      // The name is fully qualified to keep this app.beacon factory apart from the imported
      // app.tracking.control.ServiceFactory used for trackingServicesProvider.
      this.deviceMonitorProvider = DoubleCheck.provider(app.beacon.ServiceFactory_Factory.create(applicationProvider, eventProcessorProvider, readerProvider, timeControllerProvider, dataCollectorProvider, applicationSessionProvider));
      // Not cached here. Its only consumer is the cached geofence scanner provider on the next
      // line but one.
      this.geofencePendingIntentProvider = ServicePendingIntentFactory.create(pendingIntentFactoryParam, applicationProvider, sharedProvider);
      this.geofencingClientProvider = DoubleCheck.provider(GeofencingClientFactory.create(locationModuleParam, applicationProvider));
      this.geofenceScannerProvider = DoubleCheck.provider(GeofenceScannerProvider.create(geofencePendingIntentProvider, eventProcessorProvider, timeControllerProvider, geofencingClientProvider, locationProvider, eventStoreProvider, permissionCheckerProvider, readerProvider));
      this.sensorComponentProvider = DoubleCheck.provider(SensorComponentProvider.create(sensorManagerProvider, timeControllerProvider, permissionCheckerProvider, powerStateProvider, sharedProvider, eventDispatcherProvider));
      // The sensor-data-module and analytics providers are not cached here. Their only consumer is
      // batteryDataCollectorProvider.
      this.sensorDataModuleProvider = SensorDataModuleFactory.create(appModuleParam);
      this.analyticsProvider = AnalyticsFactory.create(appModuleParam);
      // The name is fully qualified because app.tracking.control also has a SessionFactory, used
      // for trackingStarterProvider.
      this.batteryStateReporterProvider = DoubleCheck.provider(app.battery.SessionFactory.create(applicationProvider, powerStateProvider, applicationSessionProvider));
      this.intentFilterProvider = DoubleCheck.provider(IntentFilterFactory.create(pendingIntentFactoryParam));
      this.batteryDataCollectorProvider = DoubleCheck.provider(ComponentFactory.create(applicationProvider, configProvider, eventStoreProvider, eventProcessorProvider, powerStateProvider, sensorDataModuleProvider, analyticsProvider, batteryStateReporterProvider, timeControllerProvider, intentFilterProvider));
      this.trackerWorkerProvider = DoubleCheck.provider(TrackerWorkerFactory.create(configProvider, workManagerProvider));
      this.locationWorkerProvider = DoubleCheck.provider(LocationWorkerFactory.create(configProvider, workManagerProvider));
      this.batteryWorkerProvider = DoubleCheck.provider(PairedWorkerFactory.create(configProvider, workManagerProvider));
      // This placeholder closes a second cycle. trackingServicesProvider needs the tracker
      // controller. The controller is built from trackingStateControllerProvider, whose delegate
      // depends on trackingStarterProvider, and that depends on trackingServicesProvider.
      this.trackerControllerProvider = new DelegateFactory();
      // Gathers the providers built above, including the scheduled-worker providers and the
      // tracker-controller placeholder, into one cached object.
      this.trackingServicesProvider = DoubleCheck.provider(ServiceFactory.createFromProviders(stateServiceControllerProvider, activityTransitionHandlerProvider, trackerProvider, sensorReaderProvider, locationProvider, deviceMonitorProvider, geofenceScannerProvider, sensorComponentProvider, batteryDataCollectorProvider, eventBatchWorkerProvider, trackerWorkerProvider, locationWorkerProvider, batteryWorkerProvider, permissionCheckerProvider, sleepModuleProvider, timeControllerProvider, eventProcessorProvider, trackerControllerProvider));
      // The imported providers.ScannerFactory is used here. The app.di2 class of the same name is
      // written out in full further down for the HTTP client.
      this.uploadSchedulerProvider = DoubleCheck.provider(ScannerFactory.of(eventProcessorProvider, timeControllerProvider, configProvider));
      this.activityManagerProvider = DoubleCheck.provider(ActivityManagerFactory.create(dataModuleParam, applicationProvider));
      this.managerProvider = DoubleCheck.provider(ManagerFactory.create(activityManagerProvider, sharedProvider, readerProvider));
      // Depends on trackingServicesProvider, so the first cycle reaches back to the state
      // controller through this starter.
      this.trackingStarterProvider = DoubleCheck.provider(app.tracking.control.SessionFactory.createFromProviders(trackingServicesProvider, eventProcessorProvider, onDemandWorkerProvider, uploadSchedulerProvider, managerProvider, timeControllerProvider, eventStoreProvider, readerProvider, eventDispatcherProvider, configProvider));
      this.locationRequestProvider = DoubleCheck.provider(ExecutorFactory.create(locationModuleParam));
      // The last consumer of the state-controller placeholder that is built before the placeholder
      // is completed on the next line.
      this.trackerSettingsProvider = DoubleCheck.provider(CompositeServiceFactory.create(applicationSessionProvider, locationStateProvider, trackingStateControllerProvider, configProvider, readerProvider));
      // Closes the first cycle. From here on, get on trackingStateControllerProvider forwards to
      // this cached ScopeFactory provider, so every holder of the placeholder shares one
      // controller. DelegateFactory accepts a delegate only once, and a second setDelegate throws
      // IllegalStateException.
      DelegateFactory.setDelegate(trackingStateControllerProvider, DoubleCheck.provider(ScopeFactory.createFromProviders(trackingStarterProvider, locationRequestProvider, trackerSettingsProvider, configProvider, permissionCheckerProvider, sleepModuleProvider)));
      this.eventSerializerProvider = DoubleCheck.provider(EventSerializerFactory.create(converterProvider));
      this.packageManagerProvider = DoubleCheck.provider(PackageManagerFactory.create(dataModuleParam, applicationProvider));
      this.requestHeadersProvider = DoubleCheck.provider(FactoryProvider.of(configProvider));
      // The name is fully qualified to keep this HTTP client factory apart from the imported
      // providers.ScannerFactory used for uploadSchedulerProvider.
      this.httpClientProvider = DoubleCheck.provider(app.di2.ScannerFactory.create(appModuleParam, applicationProvider, packageManagerProvider, sharedProvider, configProvider, requestHeadersProvider));
      this.apiServiceProvider = DoubleCheck.provider(GroupProvider.of(converterProvider, eventSerializerProvider, httpClientProvider, configProvider));
      DelegateFactory.setDelegate(trackerControllerProvider, DoubleCheck.provider(TrackerControllerFactory.create(eventBatchWorkerProvider, onDemandWorkerProvider, notificationServiceManagerProvider, powerStateProvider, applicationSettingsProvider, locationStateProvider, applicationSessionProvider, trackingStateControllerProvider, recorderProvider, eventStoreProvider, apiServiceProvider, eventDispatcherProvider, uploadSchedulerProvider, app.coroutines.SingletonProvider.getInstance())));
      this.geofenceStateProvider = DoubleCheck.provider(GeofenceStateProvider.getInstance());
      this.storageProvider = DoubleCheck.provider(SettingsRepositoryFactory.create(storageModuleParam));
      // The name is fully qualified because app.di2 also has a ConnectivityManagerFactory. That
      // one builds the system connectivity manager, and this one wraps it into the network state
      // checker.
      this.networkStateCheckerProvider = DoubleCheck.provider(app.device.ConnectivityManagerFactory.create(connectivityManagerProvider));
      this.transmissionIdGeneratorProvider = DoubleCheck.provider(TransmissionIdGenerator_Factory.create());
      // Cached, so the event-batch and on-demand transmitter workers receive the same uploader
      // instance and the same transmission-id generator behind it.
      this.eventBatchUploaderProvider = DoubleCheck.provider(EventBatchUploaderFactory.create(storageProvider, processorProvider, converterProvider, networkStateCheckerProvider, transmissionIdGeneratorProvider, apiServiceProvider, requestHeadersProvider, eventStoreProvider, timeControllerProvider, eventDispatcherProvider, readerProvider));
      // Used only by the activity-transition receiver's injector.
      this.activityResultExtractorProvider = DoubleCheck.provider(ActivityResultExtractorFactory.create());
    }

    /**
     * Sets the three fields that AppComponents, ActivityComponents and FragmentComponents have in
     * common, from the same cached providers, so all such objects share one instance of each. The
     * method returns its argument, and the public wrappers discard that return value.
     */
    private AppComponents injectAppComponents(AppComponents instance) {
      AppComponentInjector.injectLogger(instance, (BatteryStateReporter) batteryDataCollectorProvider.get());
      AppComponentInjector.injectRepository(instance, (PowerState) powerStateProvider.get());
      AppComponentInjector.injectPreferences(instance, (EventLogger) readerProvider.get());
      return instance;
    }

    /**
     * Sets the same three shared fields as injectAppComponents, plus a listener taken from
     * trackerSettingsProvider.
     */
    private ActivityComponents injectActivityComponents(ActivityComponents instance) {
      ActivityInjector.injectListener(instance, (TrackingStarter) trackerSettingsProvider.get());
      ActivityInjector.injectLogger(instance, (BatteryStateReporter) batteryDataCollectorProvider.get());
      ActivityInjector.injectRepository(instance, (PowerState) powerStateProvider.get());
      ActivityInjector.injectPreferences(instance, (EventLogger) readerProvider.get());
      return instance;
    }

    private FragmentComponents injectFragmentComponents(FragmentComponents instance) {
      FragmentInjector.injectLogger(instance, (BatteryStateReporter) batteryDataCollectorProvider.get());
      FragmentInjector.injectRepository(instance, (PowerState) powerStateProvider.get());
      FragmentInjector.injectPreferences(instance, (EventLogger) readerProvider.get());
      return instance;
    }

    /**
     * This get succeeds only because initialize has already set the delegate of
     * trackerControllerProvider. Every SolvaRenImpl receives the single cached controller.
     */
    private SolvaRenImpl injectSolvaRenImpl(SolvaRenImpl instance) {
      SolvaRenInjector.injectController(instance, (TrackerController) trackerControllerProvider.get());
      return instance;
    }

    private Tracking injectTrackingMembers(Tracking instance) {
      TrackerMembersInjector.injectStorage(instance, (NetworkStateChecker) networkStateCheckerProvider.get());
      // eventStoreProvider is cached, so this object and both broadcast receivers below hold the
      // same EventBus instance.
      TrackerMembersInjector.injectSettings(instance, (EventBus) eventStoreProvider.get());
      TrackerMembersInjector.injectConfig(instance, (TimeController) timeControllerProvider.get());
      return instance;
    }

    private BootAppUpdateReceiver injectBootAppUpdateReceiver(BootAppUpdateReceiver instance) {
      BootReceiverInjector.injectPreferences(instance, (EventLogger) readerProvider.get());
      return instance;
    }

    /**
     * Gives the foreground service the cached notification service manager and the shared time
     * controller.
     */
    private StateForegroundService injectStateForegroundService(StateForegroundService instance) {
      StateServiceInjector.setDispatcher(instance, (NotificationServiceManager) notificationServiceManagerProvider.get());
      StateServiceInjector.setTracker(instance, (TimeController) timeControllerProvider.get());
      return instance;
    }

    private ActivityTransitionReceiver injectActivityTransitionReceiver(
        ActivityTransitionReceiver instance) {
      // The extractor comes from a cached provider, so every activity-transition receiver reuses
      // one extractor.
      ActivityTransitionInjector.injectExtractor(instance, (ActivityResultExtractor) activityResultExtractorProvider.get());
      ActivityTransitionInjector.injectEventBus(instance, (EventBus) eventStoreProvider.get());
      return instance;
    }

    /**
     * Each receiver delivery gets the component-wide singletons of the geofence state, event bus,
     * time controller and reader.
     */
    private GeofenceScannerReceiver injectGeofenceScannerReceiver(GeofenceScannerReceiver instance) {
      GeofenceReceiverInjector.injectScannerState(instance, (GeofenceEventParser) geofenceStateProvider.get());
      GeofenceReceiverInjector.injectStore(instance, (EventBus) eventStoreProvider.get());
      GeofenceReceiverInjector.injectSettings(instance, (TimeController) timeControllerProvider.get());
      GeofenceReceiverInjector.injectConfig(instance, (EventLogger) readerProvider.get());
      return instance;
    }

    private BatteryCheckerWorker injectBatteryCheckerWorker(BatteryCheckerWorker instance) {
      BatteryCheckerWorkerInjector.injectApplication(instance, (Application) applicationProvider.get());
      BatteryCheckerWorkerInjector.injectNetworkInfo(instance, (TimeController) timeControllerProvider.get());
      BatteryCheckerWorkerInjector.injectWorkerConfig(instance, (EventDispatcher) eventDispatcherProvider.get());
      BatteryCheckerWorkerInjector.injectRepository(instance, (BatteryDataCollector) batteryStateReporterProvider.get());
      BatteryCheckerWorkerInjector.injectBatteryEvents(instance, (EventProcessor) eventProcessorProvider.get());
      // Built directly rather than through a provider, so each injected worker gets its own
      // DispatcherProvider instance.
      BatteryCheckerWorkerInjector.injectSettings(instance, new DispatcherProvider());
      BatteryCheckerWorkerInjector.injectIntentFilter(instance, (IntentFilter) intentFilterProvider.get());
      return instance;
    }

    /**
     * Shares its uploader and upload scheduler with the on-demand worker. Its settings field
     * receives the cached recorder instance.
     */
    private EventBatchTransmitterWorker injectEventBatchTransmitterWorker(
        EventBatchTransmitterWorker instance) {
      EventBatchTransmitterWorkerInjector.injectApplication(instance, (Application) applicationProvider.get());
      EventBatchTransmitterWorkerInjector.injectNetworkInfo(instance, (TimeController) timeControllerProvider.get());
      EventBatchTransmitterWorkerInjector.injectEventStore(instance, (EventBatchUploader) eventBatchUploaderProvider.get());
      EventBatchTransmitterWorkerInjector.injectSettings(instance, (DatabaseProvider) recorderProvider.get());
      EventBatchTransmitterWorkerInjector.injectWorkerConfig(instance, (EventDispatcher) eventDispatcherProvider.get());
      EventBatchTransmitterWorkerInjector.injectUploader(instance, (TrackerSettings) uploadSchedulerProvider.get());
      return instance;
    }

    /**
     * Reading trackingStateControllerProvider is valid here because its delegate was set during
     * initialize.
     */
    private LocationCheckerWorker injectLocationCheckerWorker(LocationCheckerWorker instance) {
      LocationCheckerWorkerInjector.injectEvents(instance, (EventProcessor) eventProcessorProvider.get());
      LocationCheckerWorkerInjector.injectLocationClient(instance, (FusedLocationProviderClient) fusedLocationProviderClientProvider.get());
      LocationCheckerWorkerInjector.injectLocationStore(instance, (TrackingStateController) trackingStateControllerProvider.get());
      LocationCheckerWorkerInjector.injectSettings(instance, (TrackingStarter) trackerSettingsProvider.get());
      LocationCheckerWorkerInjector.injectNetworkInfo(instance, (TimeController) timeControllerProvider.get());
      LocationCheckerWorkerInjector.injectWorkerConfig(instance, (EventDispatcher) eventDispatcherProvider.get());
      LocationCheckerWorkerInjector.injectGeofence(instance, (SleepModule) sleepModuleProvider.get());
      return instance;
    }

    /**
     * Gets the same uploader, upload scheduler, time controller and dispatcher as the batch
     * transmitter, so both workers use the same instances.
     */
    private OnDemandTransmitterWorker injectOnDemandTransmitterWorker(
        OnDemandTransmitterWorker instance) {
      OnDemandTransmitterWorkerInjector.injectNetworkInfo(instance, (TimeController) timeControllerProvider.get());
      OnDemandTransmitterWorkerInjector.injectUploadStore(instance, (EventBatchUploader) eventBatchUploaderProvider.get());
      OnDemandTransmitterWorkerInjector.injectUploader(instance, (TrackerSettings) uploadSchedulerProvider.get());
      OnDemandTransmitterWorkerInjector.injectWorkerConfig(instance, (EventDispatcher) eventDispatcherProvider.get());
      return instance;
    }

    /**
     * The tracker-checking worker receives only the shared time controller, dispatcher and tracker
     * settings.
     */
    private TrackerCheckerWorker injectTrackerCheckerWorker(TrackerCheckerWorker instance) {
      TrackerCheckerWorkerInjector.injectNetworkInfo(instance, (TimeController) timeControllerProvider.get());
      TrackerCheckerWorkerInjector.injectWorkerConfig(instance, (EventDispatcher) eventDispatcherProvider.get());
      TrackerCheckerWorkerInjector.injectSettings(instance, (TrackingStarter) trackerSettingsProvider.get());
      return instance;
    }

    /**
     * Each public entry point forwards to its private counterpart and ignores the returned
     * instance, because the argument is changed in place.
     */
    @Override
    public void injectBootReceiver(BootAppUpdateReceiver receiver) {
      injectBootAppUpdateReceiver(receiver);
    }

    @Override
    public void injectOnDemandWorker(OnDemandTransmitterWorker worker) {
      injectOnDemandTransmitterWorker(worker);
    }

    /**
     * AppComponents arrive through injectReceiver.
     */
    @Override
    public void injectReceiver(AppComponents appComponents) {
      injectAppComponents(appComponents);
    }

    /**
     * FragmentComponents arrive through injectWorker.
     */
    @Override
    public void injectWorker(FragmentComponents fragmentComponents) {
      injectFragmentComponents(fragmentComponents);
    }

    @Override
    public void injectBatteryWorker(BatteryCheckerWorker worker) {
      injectBatteryCheckerWorker(worker);
    }

    @Override
    public void injectTransitionReceiver(ActivityTransitionReceiver receiver) {
      injectActivityTransitionReceiver(receiver);
    }

    /**
     * Forwards to injectSolvaRenImpl, which resolves the completed tracker controller.
     */
    @Override
    public void injectDeepLink(SolvaRenImpl solvaRen) {
      injectSolvaRenImpl(solvaRen);
    }

    /**
     * ActivityComponents arrive through injectService.
     */
    @Override
    public void injectService(ActivityComponents activityComponents) {
      injectActivityComponents(activityComponents);
    }

    @Override
    public void injectLocationWorker(LocationCheckerWorker worker) {
      injectLocationCheckerWorker(worker);
    }

    @Override
    public void injectEventWorker(EventBatchTransmitterWorker worker) {
      injectEventBatchTransmitterWorker(worker);
    }

    @Override
    public void injectTrackerWorker(TrackerCheckerWorker worker) {
      injectTrackerCheckerWorker(worker);
    }

    @Override
    public void injectStateService(StateForegroundService service) {
      injectStateForegroundService(service);
    }

    @Override
    public void injectGeofenceReceiver(GeofenceScannerReceiver receiver) {
      injectGeofenceScannerReceiver(receiver);
    }

    /**
     * Sets the network state checker, event bus and time controller on the given Tracking object.
     */
    @Override
    public void injectTracking(Tracking tracking) {
      injectTrackingMembers(tracking);
    }
  }
}
