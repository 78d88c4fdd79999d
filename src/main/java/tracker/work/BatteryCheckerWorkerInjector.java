/*
 * Copies each dependency into a field of the given worker through static setters, one field per
 * method. The fields are written directly from another package, so they have to be public on the
 * worker. The calls need no fixed order; each overwrites its field, and a null argument is stored
 * as is.
 */
package tracker.work;

import android.app.Application;
import android.content.IntentFilter;

import app.inject.EventProcessor;

import app.coroutines.DispatcherProvider;

import app.events.EventDispatcher;

import app.battery.BatteryDataCollector;

import app.time.TimeController;

import de.solvaren.tracker.internal.work.BatteryCheckerWorker;

public abstract class BatteryCheckerWorkerInjector {
    public static void injectApplication(BatteryCheckerWorker batteryCheckerWorker, Application application) {
        batteryCheckerWorker.application = application;
    }

    public static void injectIntentFilter(BatteryCheckerWorker batteryCheckerWorker, IntentFilter intentFilter) {
        batteryCheckerWorker.batteryIntentFilter = intentFilter;
    }

    /**
     * The EventProcessor goes into eventProcessor.
     */
    public static void injectBatteryEvents(BatteryCheckerWorker batteryCheckerWorker, EventProcessor eventProcessor) {
        batteryCheckerWorker.eventProcessor = eventProcessor;
    }

    /**
     * Despite the method name, a DispatcherProvider is stored, and it goes into batteryStore.
     */
    public static void injectSettings(BatteryCheckerWorker batteryCheckerWorker, DispatcherProvider batteryCheckerStore) {
        batteryCheckerWorker.batteryStore = batteryCheckerStore;
    }

    /**
     * Despite the method name, the TimeController is stored in timeController.
     */
    public static void injectNetworkInfo(BatteryCheckerWorker batteryCheckerWorker, TimeController networkInfoProvider) {
        batteryCheckerWorker.timeController = networkInfoProvider;
    }

    /**
     * The EventDispatcher goes into the field named messenger.
     */
    public static void injectWorkerConfig(BatteryCheckerWorker batteryCheckerWorker, EventDispatcher workerConfigProvider) {
        batteryCheckerWorker.messenger = workerConfigProvider;
    }

    /**
     * The collector is stored in constructor.
     */
    public static void injectRepository(BatteryCheckerWorker batteryCheckerWorker, BatteryDataCollector batteryDataRepository) {
        batteryCheckerWorker.constructor = batteryDataRepository;
    }
}
