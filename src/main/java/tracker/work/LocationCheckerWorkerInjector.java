/*
 * Assigns each dependency to a public field of the given worker through static setters. The calls
 * can run in any order, a repeated call replaces the field, and null is stored as is.
 */
package tracker.work;

import com.google.android.gms.location.FusedLocationProviderClient;

import app.inject.EventProcessor;

import app.events.EventDispatcher;

import app.tracking.control.TrackingStateController;

import app.device.TrackingStarter;

import app.time.TimeController;

import app.sleep.SleepModule;

import de.solvaren.tracker.internal.work.LocationCheckerWorker;

public abstract class LocationCheckerWorkerInjector {
    public static void injectEvents(LocationCheckerWorker locationCheckWorker, EventProcessor eventProcessor) {
        locationCheckWorker.eventProcessor = eventProcessor;
    }

    /**
     * The FusedLocationProviderClient goes into the field named client.
     */
    public static void injectLocationClient(LocationCheckerWorker locationCheckWorker, FusedLocationProviderClient fusedLocationProviderClient) {
        locationCheckWorker.client = fusedLocationProviderClient;
    }

    /**
     * Despite the method name, a TimeController is stored, in timeController.
     */
    public static void injectNetworkInfo(LocationCheckerWorker locationCheckWorker, TimeController networkInfoProvider) {
        locationCheckWorker.timeController = networkInfoProvider;
    }

    /**
     * The TrackingStateController goes into stateController.
     */
    public static void injectLocationStore(LocationCheckerWorker locationCheckWorker, TrackingStateController locationTrackingStore) {
        locationCheckWorker.stateController = locationTrackingStore;
    }

    /**
     * Despite the method name, a SleepModule is stored, and it goes into sleepModule.
     */
    public static void injectGeofence(LocationCheckerWorker locationCheckWorker, SleepModule geofence) {
        locationCheckWorker.sleepModule = geofence;
    }

    /**
     * Despite the method name, a TrackingStarter is stored, and it goes into statusManager.
     */
    public static void injectSettings(LocationCheckerWorker locationCheckWorker, TrackingStarter trackerControlSettingsManager) {
        locationCheckWorker.statusManager = trackerControlSettingsManager;
    }

    /**
     * The EventDispatcher goes into messenger.
     */
    public static void injectWorkerConfig(LocationCheckerWorker locationCheckWorker, EventDispatcher workerConfigProvider) {
        locationCheckWorker.messenger = workerConfigProvider;
    }
}
