/*
 * Static setters that assign collaborators to the fields of a GeofenceScannerReceiver, each
 * writing exactly one field: the parser goes to eventExtractor, the TimeController to
 * timeController, the EventLogger to debugger and the EventBus to eventBus.
 */
package app.geofence;

import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;

import org.greenrobot.eventbus.EventBus;
import app.time.TimeController;
import app.tracking.EventLogger;

public abstract class GeofenceReceiverInjector {

    public static void injectScannerState(GeofenceScannerReceiver scannerReceiver, GeofenceEventParser geofenceEventParser) {
        scannerReceiver.eventExtractor = geofenceEventParser;
    }

    public static void injectSettings(GeofenceScannerReceiver scannerReceiver, TimeController timeController) {
        scannerReceiver.timeController = timeController;
    }

    public static void injectConfig(GeofenceScannerReceiver scannerReceiver, EventLogger eventLogger) {
        scannerReceiver.debugger = eventLogger;
    }

    public static void injectStore(GeofenceScannerReceiver scannerReceiver, EventBus eventBus) {
        scannerReceiver.eventBus = eventBus;
    }
}
