/*
 * Stores each dependency in a public field of the given worker through static setters. Any call
 * order works, a repeated call overwrites the field, and null is kept as is.
 */
package tracker.work;

import app.events.EventDispatcher;

import providers.TrackerSettings;

import tracker.transmission.EventBatchUploader;

import app.time.TimeController;

import de.solvaren.tracker.internal.work.OnDemandTransmitterWorker;

public abstract class OnDemandTransmitterWorkerInjector {
    /**
     * The EventBatchUploader goes into transmitter.
     */
    public static void injectUploadStore(OnDemandTransmitterWorker onDemandUploadWorker, EventBatchUploader trackpointTransmitter) {
        onDemandUploadWorker.transmitter = trackpointTransmitter;
    }

    /**
     * Despite the method name, a TimeController is stored, in timeController.
     */
    public static void injectNetworkInfo(OnDemandTransmitterWorker onDemandUploadWorker, TimeController networkInfoProvider) {
        onDemandUploadWorker.timeController = networkInfoProvider;
    }

    public static void injectWorkerConfig(OnDemandTransmitterWorker onDemandUploadWorker, EventDispatcher workerConfigProvider) {
        onDemandUploadWorker.messenger = workerConfigProvider;
    }

    /**
     * Despite the method name, a TrackerSettings is stored, in settingsManager.
     */
    public static void injectUploader(OnDemandTransmitterWorker onDemandUploadWorker, TrackerSettings uploader) {
        onDemandUploadWorker.settingsManager = uploader;
    }
}
