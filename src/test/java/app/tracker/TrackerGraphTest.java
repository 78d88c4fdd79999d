package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.di.App;
import de.solvaren.tracker.AutoStartEvent;
import de.solvaren.tracker.AutoStopEvent;
import de.solvaren.tracker.Event;
import de.solvaren.tracker.SolvaRen;
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import de.solvaren.tracker.internal.work.TrackerCheckerWorker;

/**
 * The tracker's graph, built from the Application as SolvaRen.initialize builds it, and the
 * tracking that its controller starts.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerGraphTest {
    private Application app;
    private Notification notification;
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // MainApp's start initialised the SDK with its own callback: this test builds it anew.
        endProcess();
        notification = new NotificationCompat.Builder(app, "tracking").setContentTitle("Tracking").build();
    }

    private SolvaRen initialize() {
        SolvaRen sdk = SolvaRen.getInstance();
        sdk.initialize(app, notification, events::add);
        // bindService on a device creates the service and hands its binder over.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StateForegroundService.class),
                Robolectric.buildService(StateForegroundService.class).create().get().onBind(new Intent()));
        return sdk;
    }

    /** The process ends between tests: the SDK's instance and its graph go with it. */
    @After
    public void endProcess() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{SolvaRenImpl.class, App.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getName().equals("instance") || f.getName().equals("graph"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void initializeBuildsTheGraphAndInjectsControllerServiceAndWorkers() throws Exception {
        SolvaRen sdk = initialize();

        assertFalse(sdk.isTrackingActive());
        sdk.setWifiOnlyDataTransfer(true);
        assertTrue(sdk.getWifiOnlyDataTransfer());
        assertEquals(notification, sdk.getNotification());

        // The foreground service injects itself from the same graph and shows the notification.
        StateForegroundService service = Robolectric.buildService(StateForegroundService.class).create().get();
        service.show(notification);
        assertEquals(notification, shadowOf(service).getLastForegroundNotification());
        assertTrue(notification.when > 0);

        // So does a worker that WorkManager creates.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(), null, null);
        assertEquals(ListenableWorker.Result.success(), new TrackerCheckerWorker(app, parameters).startWork().get(10, TimeUnit.SECONDS));
    }

    @Test
    public void startWithoutPermissionsStopsByItselfAndStartsAgainOnceGranted() {
        SolvaRen sdk = initialize();

        sdk.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdk.isTrackingActive());
        assertEquals(1, events.size());
        assertEquals(ToggleTracking.Reason.PERMISSION, ((AutoStopEvent) events.get(0)).getReason());

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The location mode receiver has the tracking checked again.
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertTrue(events.get(1) instanceof AutoStartEvent);

        sdk.stop();
        assertFalse(sdk.isTrackingActive());
    }
}
