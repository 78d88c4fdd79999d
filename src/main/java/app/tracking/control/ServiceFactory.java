/*
 * Builds a TrackingComponents value from eighteen injected collaborators. These cover the
 * foreground service launcher, sensor, location, beacon, geofence and battery trackers, four work
 * specs, the wake-up and sleep modules, time, event processing and tracker control. The
 * constructor and createFromProviders only store eighteen javax.inject.Provider instances in a
 * fixed order. get() draws one value from each, casts it and hands all of them to the static
 * create, which passes them unchanged to the TrackingComponents constructor. create can also be
 * called directly when the instances are already at hand, bypassing the providers.
 */
package app.tracking.control;

import app.beacon.BleBeaconScanner;
import app.battery.BatteryStateReporter;
import app.geofence.GeofenceManager;
import app.inject.EventProcessor;
import app.injection.ForegroundServiceLauncher;
import app.sensor.AccelerationTracker;
import app.sensor.StepTracker;
import app.tracker.TrackerController;
import app.tracking.di.ConnectivityTracker;
import location.FusedLocationTracker;
import app.time.TimeController;
import app.sleep.SleepModule;
import app.sleep.WakeUpModule;
import tracker.activity.ActivityTransitionTracker;
import tracker.work.BatteryCheckerWorkSpec;
import tracker.work.EventBatchTransmitterWorkSpec;
import tracker.work.LocationCheckerWorkSpec;
import tracker.work.TrackerCheckerWorkSpec;

/**
 * Keeps one javax.inject.Provider per TrackingComponents argument. Each get() call builds a new
 * TrackingComponents from whatever those deliver.
 */
public final class ServiceFactory implements javax.inject.Provider{
   /**
    * provider1 to provider18 are bound by position, not by type. The raw Provider type lets any
    * provider be stored in any slot, so a mismatch only shows up as a ClassCastException once
    * get() runs.
    */
   private final javax.inject.Provider provider1;

   private final javax.inject.Provider provider2;

   private final javax.inject.Provider provider3;

   private final javax.inject.Provider provider4;

   private final javax.inject.Provider provider5;

   private final javax.inject.Provider provider6;

   private final javax.inject.Provider provider7;

   private final javax.inject.Provider provider8;

   private final javax.inject.Provider provider9;

   /**
    * provider10 to provider13 supply the four work specs (batch transmission and the tracker,
    * location and battery checks), in the order create expects them.
    */
   private final javax.inject.Provider provider10;

   private final javax.inject.Provider provider11;

   private final javax.inject.Provider provider12;

   private final javax.inject.Provider provider13;

   private final javax.inject.Provider provider14;

   private final javax.inject.Provider provider15;

   private final javax.inject.Provider provider16;

   private final javax.inject.Provider provider17;

   private final javax.inject.Provider provider18;

   /**
    * Parameter order is the contract: each argument lands in the provider field with the same
    * position number, and get() reads them back in that order. No provider is called here, so
    * construction does no work and a broken dependency only surfaces on the first get().
    */
   public ServiceFactory(javax.inject.Provider foregroundServiceLauncherProvider, javax.inject.Provider activityTransitionTrackerProvider, javax.inject.Provider connectivityTrackerProvider, javax.inject.Provider accelerationTrackerProvider, javax.inject.Provider fusedLocationTrackerProvider, javax.inject.Provider bleBeaconScannerProvider, javax.inject.Provider geofenceManagerProvider, javax.inject.Provider stepTrackerProvider, javax.inject.Provider batteryStateReporterProvider, javax.inject.Provider eventBatchTransmitterProvider, javax.inject.Provider trackerCheckerProvider,javax.inject.Provider locationCheckerProvider, javax.inject.Provider batteryCheckerProvider, javax.inject.Provider wakeUpModuleProvider, javax.inject.Provider sleepModuleProvider, javax.inject.Provider timeControllerProvider, javax.inject.Provider eventProcessorProvider, javax.inject.Provider trackerControllerProvider){
      this.provider1 = foregroundServiceLauncherProvider;
      this.provider2 = activityTransitionTrackerProvider;
      this.provider3 = connectivityTrackerProvider;
      this.provider4 = accelerationTrackerProvider;
      this.provider5 = fusedLocationTrackerProvider;
      this.provider6 = bleBeaconScannerProvider;
      this.provider7 = geofenceManagerProvider;
      this.provider8 = stepTrackerProvider;
      this.provider9 = batteryStateReporterProvider;
      this.provider10 = eventBatchTransmitterProvider;
      this.provider11 = trackerCheckerProvider;
      this.provider12 = locationCheckerProvider;
      this.provider13 = batteryCheckerProvider;
      this.provider14 = wakeUpModuleProvider;
      this.provider15 = sleepModuleProvider;
      this.provider16 = timeControllerProvider;
      this.provider17 = eventProcessorProvider;
      this.provider18 = trackerControllerProvider;
   }

   /**
    * Passes all eighteen values straight to the TrackingComponents constructor in the same order,
    * with no null checks. Callers that already hold the instances can use it without any
    * providers.
    */
   public static TrackingComponents create(ForegroundServiceLauncher foregroundServiceLauncher, ActivityTransitionTracker activityTransitionTracker, ConnectivityTracker connectivityTracker, AccelerationTracker accelerationTracker, FusedLocationTracker fusedLocationTracker, BleBeaconScanner bleBeaconScanner, GeofenceManager geofenceManager, StepTracker stepTracker, BatteryStateReporter batteryStateReporter, EventBatchTransmitterWorkSpec eventBatchTransmitter, TrackerCheckerWorkSpec trackerChecker, LocationCheckerWorkSpec locationChecker,BatteryCheckerWorkSpec batteryChecker, WakeUpModule wakeUpModule, SleepModule sleepModule, TimeController timeController, EventProcessor eventProcessor, TrackerController trackerController){
      return new TrackingComponents(foregroundServiceLauncher, activityTransitionTracker, connectivityTracker, accelerationTracker, fusedLocationTracker, bleBeaconScanner, geofenceManager, stepTracker, batteryStateReporter, eventBatchTransmitter, trackerChecker, locationChecker, batteryChecker, wakeUpModule, sleepModule, timeController, eventProcessor, trackerController);
   }

   /**
    * Static equivalent of the constructor, with the same argument order and no added checks.
    */
   public static ServiceFactory createFromProviders(javax.inject.Provider foregroundServiceLauncherProvider, javax.inject.Provider activityTransitionTrackerProvider, javax.inject.Provider connectivityTrackerProvider, javax.inject.Provider accelerationTrackerProvider, javax.inject.Provider fusedLocationTrackerProvider, javax.inject.Provider bleBeaconScannerProvider, javax.inject.Provider geofenceManagerProvider, javax.inject.Provider stepTrackerProvider, javax.inject.Provider batteryStateReporterProvider, javax.inject.Provider eventBatchTransmitterProvider, javax.inject.Provider trackerCheckerProvider,javax.inject.Provider locationCheckerProvider, javax.inject.Provider batteryCheckerProvider, javax.inject.Provider wakeUpModuleProvider, javax.inject.Provider sleepModuleProvider, javax.inject.Provider timeControllerProvider, javax.inject.Provider eventProcessorProvider, javax.inject.Provider trackerControllerProvider){
      return new ServiceFactory(foregroundServiceLauncherProvider, activityTransitionTrackerProvider, connectivityTrackerProvider, accelerationTrackerProvider, fusedLocationTrackerProvider, bleBeaconScannerProvider, geofenceManagerProvider, stepTrackerProvider, batteryStateReporterProvider, eventBatchTransmitterProvider, trackerCheckerProvider, locationCheckerProvider, batteryCheckerProvider, wakeUpModuleProvider, sleepModuleProvider, timeControllerProvider, eventProcessorProvider, trackerControllerProvider);
   }

   @Override
   public TrackingComponents get(){
      // Each call invokes every provider's get() once, from provider1 to provider18, before
      // TrackingComponents is built. A provider that throws ends the call, and no later provider
      // is asked. Whether two results share, say, the same StepTracker depends only on whether
      // provider8 returns the same instance, since this class keeps nothing between calls.
      return create((ForegroundServiceLauncher)this.provider1.get(), (ActivityTransitionTracker)this.provider2.get(), (ConnectivityTracker)this.provider3.get(), (AccelerationTracker)this.provider4.get(), (FusedLocationTracker)this.provider5.get(), (BleBeaconScanner)this.provider6.get(), (GeofenceManager)this.provider7.get(), (StepTracker)this.provider8.get(), (BatteryStateReporter)this.provider9.get(), (EventBatchTransmitterWorkSpec)this.provider10.get(), (TrackerCheckerWorkSpec)this.provider11.get(), (LocationCheckerWorkSpec)this.provider12.get(), (BatteryCheckerWorkSpec) this.provider13.get(), (WakeUpModule) this.provider14.get(), (SleepModule) this.provider15.get(), (TimeController) this.provider16.get(), (EventProcessor) this.provider17.get(), (TrackerController) this.provider18.get());
   }
}
