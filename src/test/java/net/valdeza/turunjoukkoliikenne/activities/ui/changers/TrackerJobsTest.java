package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.work.Data;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Provider;

import app.di.App;
import app.sleep.SleepModule;
import app.tracker.SolvaRenImpl;
import de.solvaren.tracker.Event;
import de.solvaren.tracker.SolvaRen;
import de.solvaren.tracker.TransmissionEvent;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import stubs.tracker.EventServer;

/**
 * The de.solvaren tracker from the program's start: a logged-in consumer with Changers on signs up
 * in the web app, which starts the tracker with the SDK server's tracker token; its stored events
 * go to the event server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {

    private ChangersFixture fixture;
    private EventServer events;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fixture = new ChangersFixture(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        System.clearProperty("solvaren.tracker.url");
        if (events != null) {
            events.stop();
        }
        fixture.stop();
    }

    /** The web app signs the user up; the tracker starts with the token that the SDK's server issued. */
    private SolvaRen startTracking() {
        fixture.openWebApp();
        SolvaRen tracker = SolvaRen.getInstance();
        idleUntil(tracker::isTrackingActive);
        assertTrue(fixture.sdk.isTrackerToken(tracker.getUserToken()));
        return tracker;
    }

    /** When SolvaRenCallback last saw a successful transmission. */
    private String lastTransmitted() {
        return app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE).getString("last_transmitted", "n/a");
    }

    /** The events that reach the SDK's callback from now on; it still gets each of them. */
    private static List<Event> recordCallback() throws ReflectiveOperationException {
        List<Event> seen = new CopyOnWriteArrayList<>();
        Object controller = SolvaRenImpl.Companion.getInstance().getExecutor();
        Field callback = controller.getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        SolvaRen.Callback sdk = (SolvaRen.Callback) callback.get(controller);
        callback.set(controller, (SolvaRen.Callback) event -> {
            seen.add(event);
            sdk.onEvent(event);
        });
        return seen;
    }

    /** A binding of the tracker's graph, as the program has it. */
    private static Object fromGraph(String provider) throws ReflectiveOperationException {
        Object graph = App.component();
        Field field = graph.getClass().getDeclaredField(provider);
        field.setAccessible(true);
        return ((Provider<?>) field.get(graph)).get();
    }

    /** A fresh fix at the given place, as Play services' fused location hands it to the tracker's callback. */
    private static void locationFix(double latitude, double longitude) throws ReflectiveOperationException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ((LocationCallback) fromGraph("locationProvider")).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /** The uploaded events whose type ends with the name (a class without a serial name of its own goes by its class name). */
    private static List<JSONObject> ofType(JSONArray uploaded, String type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < uploaded.length(); i++) {
            if (uploaded.getJSONObject(i).getString("type").endsWith(type)) {
                found.add(uploaded.getJSONObject(i));
            }
        }
        assertFalse(uploaded.toString(), found.isEmpty());
        return found;
    }

    /** The event server takes the SDK server's tokens; the tracker starts and sends what it stored; gives the batches sent. */
    private int startTrackingAndSendTheStoredEvents() throws Exception {
        events = EventServer.start(0, fixture.sdk::isTrackerToken);
        System.setProperty("solvaren.tracker.url", events.getUrl());
        startTracking();
        transmit();
        return events.getBatches().size();
    }

    /** The events of the one batch that the next transmission sends, after the batches already sent. */
    private JSONArray nextBatch(int sent) throws Exception {
        Thread.sleep(500);
        transmit();
        assertEquals(sent + 1, events.getBatches().size());
        return events.getBatches().get(sent).getJSONArray("events");
    }

    /** The batch transmitter as WorkManager runs it. */
    private static void transmit() throws Exception {
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(), null, null);
        new EventBatchTransmitterWorker(RuntimeEnvironment.getApplication(), parameters).startWork().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void signUpStartsTrackingWithTheSdksTokenAndSwitchingChangersOffStopsIt() {
        SolvaRen tracker = startTracking();
        fixture.flipFromTheSettingsTab(false);
        assertFalse(tracker.isTrackingActive());
    }

    @Test
    public void storedEventsAreUploadedToTheEventServerAndLeaveTheStore() throws Exception {
        events = EventServer.start(0, fixture.sdk::isTrackerToken);
        System.setProperty("solvaren.tracker.url", events.getUrl());
        startTracking();
        for (int i = 0; i < 50 && events.getBatches().isEmpty(); i++) {
            Thread.sleep(100);
            transmit();
        }
        assertEquals(1, events.getBatches().size());
        JSONObject batch = events.getBatches().get(0);
        assertTrue(batch.getJSONArray("events").length() > 0);
        assertEquals(0, batch.getLong("sequential_id"));
        assertTrue(batch.getString("user_agent").length() > 0);
        // TransmissionEvent.Success reaches the SDK's callback on the main thread.
        idleUntil(() -> !lastTransmitted().equals("n/a"));

        // The sent rows are gone: the next run sends nothing again.
        transmit();
        assertEquals(1, events.getBatches().size());
    }

    @Test
    public void locationFixBecomesAWaypointInTheStoreAndALocationEvent() throws Exception {
        int sent = startTrackingAndSendTheStoredEvents();
        String lastEvent = app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE).getString("last_event", "n/a");

        locationFix(60.4518, 22.2666);
        // The LocationEvent reaches the SDK's callback.
        idleUntil(() -> !app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE).getString("last_event", "n/a").equals(lastEvent));

        JSONObject waypoint = ofType(nextBatch(sent), "Waypoint").get(0);
        assertEquals(60.4518, waypoint.getDouble("latitude"), 1e-9);
        assertEquals(22.2666, waypoint.getDouble("longitude"), 1e-9);
    }

    @Test
    public void refusedUploadReportsTheErrorAndKeepsTheEvents() throws Exception {
        // An event server that refuses every token until the test lets it accept the SDK server's.
        AtomicBoolean accepting = new AtomicBoolean();
        events = EventServer.start(0, token -> accepting.get() && fixture.sdk.isTrackerToken(token));
        System.setProperty("solvaren.tracker.url", events.getUrl());
        startTracking();
        List<Event> seen = recordCallback();
        Thread.sleep(500);
        transmit();
        long refusedAt = System.currentTimeMillis();
        assertTrue(events.getBatches().isEmpty());
        // TransmissionEvent.Error with the server's 401 reaches the SDK's callback, which counts nothing as transmitted.
        idleUntil(() -> seen.stream().anyMatch(event -> event instanceof TransmissionEvent.Error));
        TransmissionEvent.Error error = (TransmissionEvent.Error) seen.stream().filter(event -> event instanceof TransmissionEvent.Error).findFirst().get();
        assertEquals(401, error.getErrorCode());
        assertEquals("n/a", lastTransmitted());

        // The rows stayed: once the token is accepted, the events from before the refusal go in the batch, still the first.
        accepting.set(true);
        transmit();
        assertEquals(1, events.getBatches().size());
        JSONObject batch = events.getBatches().get(0);
        assertEquals(0, batch.getLong("sequential_id"));
        JSONArray uploaded = batch.getJSONArray("events");
        boolean kept = false;
        for (int i = 0; i < uploaded.length(); i++) {
            kept |= uploaded.getJSONObject(i).optLong("tracked_at_ms", Long.MAX_VALUE) < refusedAt;
        }
        assertTrue(uploaded.toString(), kept);
    }

    @Test
    public void activityTransitionBecomesAnAndroidActivityTransitionEventInTheNextBatch() throws Exception {
        int sent = startTrackingAndSendTheStoredEvents();

        // What Play services' activity recognition delivers: the tracker's PendingIntent with the transition result.
        Intent delivered = new Intent(shadowOf((PendingIntent) fromGraph("activityTransitionPendingIntentProvider")).getSavedIntent());
        ActivityTransitionEvent walking = new ActivityTransitionEvent(DetectedActivity.WALKING,
                ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos());
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(walking)), delivered,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        new ActivityTransitionReceiver().onReceive(app, delivered);
        ChangersFixture.idle();

        JSONObject transition = ofType(nextBatch(sent), "AndroidActivityTransition").get(0);
        assertEquals("WALKING", transition.getString("activity"));
        assertEquals("ENTER", transition.getString("transition_type"));
    }

    @Test
    public void geofenceExitAtTheLastLocationBecomesAGeofenceTriggerEvent() throws Exception {
        int sent = startTrackingAndSendTheStoredEvents();

        // A fix, then the sleep module finds the device still (five minutes within 100 m of it, on the wall clock,
        // which a test under Robolectric can't move): the tracking sleeps and sets its exit fence at the last location.
        locationFix(60.4519, 22.2666);
        ((SleepModule) fromGraph("sleepModuleProvider")).getListener().invoke();
        ChangersFixture.idle();

        // What Play services' geofencing delivers on leaving it: the fence's PendingIntent with the exit.
        Intent delivered = new Intent(shadowOf((PendingIntent) fromGraph("geofencePendingIntentProvider")).getSavedIntent());
        Geofence fence = new Geofence.Builder().setRequestId("WAKE_EXIT").setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(60.4519, 22.2666, 150f).setExpirationDuration(-1).build();
        Location away = new Location(LocationManager.GPS_PROVIDER);
        away.setLatitude(60.4545);
        away.setLongitude(22.2666);
        delivered.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT);
        delivered.putExtra("com.google.android.location.intent.extra.geofence_list",
                new ArrayList<>(Collections.singletonList(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence))));
        delivered.putExtra("com.google.android.location.intent.extra.triggering_location", away);
        new GeofenceScannerReceiver().onReceive(app, delivered);
        ChangersFixture.idle();

        JSONArray uploaded = nextBatch(sent);
        // The fence at the last location, and the next one at the exit's location, which the trigger re-arms.
        List<JSONObject> fences = ofType(uploaded, "GeofenceCreate");
        assertEquals(60.4519, fences.get(0).getDouble("latitude"), 1e-9);
        assertEquals(60.4545, fences.get(1).getDouble("latitude"), 1e-9);
        JSONObject trigger = ofType(uploaded, "GeofenceTrigger").get(0);
        assertEquals("WAKE_EXIT", trigger.getString("identifier"));
        assertEquals("EXIT", trigger.getString("reason"));
        assertEquals(60.4545, trigger.getDouble("latitude"), 1e-9);
    }
}
