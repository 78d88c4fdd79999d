/*
 * Stores each dependency in a public field of the given worker through static setters, in any
 * order; a repeated call replaces the field and null is stored as is.
 */
package tracker.work;

import app.events.EventDispatcher;

import app.device.TrackingStarter;

import app.time.TimeController;

import de.solvaren.tracker.internal.work.TrackerCheckerWorker;

public abstract class TrackerCheckerWorkerInjector {
    /**
     * Despite the method name, a TimeController is stored, in timeController.
     */
    public static void injectNetworkInfo(TrackerCheckerWorker trackerCheckWorker, TimeController networkInfoProvider) {
        trackerCheckWorker.timeController = networkInfoProvider;
    }

    /**
     * Despite the method name, a TrackingStarter is stored, in statusManager.
     */
    public static void injectSettings(TrackerCheckerWorker trackerCheckWorker, TrackingStarter trackerControlSettingsManager) {
        trackerCheckWorker.statusManager = trackerControlSettingsManager;
    }

    /**
     * The EventDispatcher goes into messenger.
     */
    public static void injectWorkerConfig(TrackerCheckerWorker trackerCheckWorker, EventDispatcher workerConfigProvider) {
        trackerCheckWorker.messenger = workerConfigProvider;
    }
}
