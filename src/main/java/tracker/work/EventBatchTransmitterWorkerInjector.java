/*
 * Assigns each dependency to a public field of the given worker through static setters. No call
 * order is needed; repeating a call replaces the earlier value, and null is stored as is.
 */
package tracker.work;

import android.app.Application;

import app.database.DatabaseProvider;

import app.events.EventDispatcher;

import providers.TrackerSettings;

import tracker.transmission.EventBatchUploader;

import app.time.TimeController;

import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;

public abstract class EventBatchTransmitterWorkerInjector {
    public static void injectApplication(EventBatchTransmitterWorker eventStoreUploadWorker, Application application) {
        eventStoreUploadWorker.application = application;
    }

    /**
     * Despite the method name, a DatabaseProvider is stored, in trackerDatabase.
     */
    public static void injectSettings(EventBatchTransmitterWorker eventStoreUploadWorker, DatabaseProvider trackerDatabase) {
        eventStoreUploadWorker.trackerDatabase = trackerDatabase;
    }

    /**
     * The EventBatchUploader goes into the field named transmitter.
     */
    public static void injectEventStore(EventBatchTransmitterWorker eventStoreUploadWorker, EventBatchUploader eventStoreTransmitter) {
        eventStoreUploadWorker.transmitter = eventStoreTransmitter;
    }

    /**
     * The TimeController goes into timeController.
     */
    public static void injectNetworkInfo(EventBatchTransmitterWorker eventStoreUploadWorker, TimeController networkInfoProvider) {
        eventStoreUploadWorker.timeController = networkInfoProvider;
    }

    public static void injectWorkerConfig(EventBatchTransmitterWorker eventStoreUploadWorker, EventDispatcher workerConfigProvider) {
        eventStoreUploadWorker.messenger = workerConfigProvider;
    }

    /**
     * Despite the method name, a TrackerSettings is stored, and it goes into settingsManager.
     */
    public static void injectUploader(EventBatchTransmitterWorker eventStoreUploadWorker, TrackerSettings uploader) {
        eventStoreUploadWorker.settingsManager = uploader;
    }
}
