/*
 * Declares the members-injection entry points of the tracker's dependency graph. Each method takes
 * an object the caller has already constructed, such as a worker, receiver, service or tracking
 * object, and fills its injectable fields. Callers must hand an object in before that object uses
 * those fields. TrackerComponentHolder supplies the implementation, which resolves every
 * dependency from one set of providers built once per component.
 */
package app.di;

import app.tracker.SolvaRenImpl;

import app.tracking.di.Tracking;

import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiver;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import de.solvaren.tracker.internal.work.BatteryCheckerWorker;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import de.solvaren.tracker.internal.work.LocationCheckerWorker;
import de.solvaren.tracker.internal.work.OnDemandTransmitterWorker;
import de.solvaren.tracker.internal.work.TrackerCheckerWorker;

import components.ActivityComponents;
import components.AppComponents;
import components.FragmentComponents;

/**
 * Every method returns void and changes its argument in place. Injecting the same object twice
 * sets its fields again from the same providers.
 */
public interface TrackerComponent {

    // Workers
    void injectBatteryWorker(BatteryCheckerWorker batteryCheckerWorker);
    void injectTrackerWorker(TrackerCheckerWorker trackerCheckerWorker);
    void injectLocationWorker(LocationCheckerWorker locationCheckerWorker);
    void injectEventWorker(EventBatchTransmitterWorker batchTransmitterWorker);

    /**
     * Pick these three by parameter type rather than by name: injectReceiver takes AppComponents,
     * injectService takes ActivityComponents and injectWorker takes FragmentComponents.
     */
    void injectReceiver(AppComponents baseReceiver);
    void injectService(ActivityComponents activityComponents);
    void injectWorker(FragmentComponents fragmentComponents);

    void injectStateService(StateForegroundService stateForegroundService);
    void injectTracking(Tracking baseTracker);

    void injectOnDemandWorker(OnDemandTransmitterWorker worker);

    void injectBootReceiver(BootAppUpdateReceiver bootAppUpdateReceiver);
    void injectGeofenceReceiver(GeofenceScannerReceiver geofenceScannerReceiver);
    void injectTransitionReceiver(ActivityTransitionReceiver activityTransitionReceiver);

    /**
     * The implementation gives the SolvaRenImpl instance its TrackerController, read from a
     * provider whose delegate is set during component construction.
     */
    void injectDeepLink(SolvaRenImpl solvaRenImpl);

}
