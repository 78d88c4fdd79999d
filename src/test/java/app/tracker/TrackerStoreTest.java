package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tinder.StateMachine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.coroutines.DispatcherProvider;
import app.database.DatabaseProvider;
import app.di2.AppModule;
import app.events.EventDispatcher;
import app.events.EventMessage;
import app.inject.EventProcessor;
import app.repository.EventsRepository;
import app.session.Session;
import app.state.ActivityState;
import app.state.Stage;
import app.state.StoreFactory;
import app.state.Transition;
import app.storage.EventRecord;
import de.solvaren.tracker.internal.core.events.batch.Debug;
import factories.SecureSessionStore;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.keystore.AndroidKeyStoreProvider;

/** The tracking state machine over the stored session, and the event store. */
@RunWith(RobolectricTestRunner.class)
public class TrackerStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stateMachineMovesOnlyAlongItsTransitionsAndStoresEachState() {
        Session session = new AppModule(app).provideSessionManager();
        List<StateMachine.Transition.Valid<? extends ActivityState, ? extends Stage, ? extends Transition>> seen = new ArrayList<>();
        StateMachine<ActivityState, Stage, Transition> store = new StoreFactory().createStore(session, seen::add);
        assertSame(ActivityState.Stopped.INSTANCE, store.getState());

        // Stopped leaves only on Running.
        store.transition(Stage.Loading.INSTANCE);
        assertSame(ActivityState.Stopped.INSTANCE, store.getState());
        assertTrue(seen.isEmpty());

        Object[][] steps = {
            {Stage.Running.INSTANCE, ActivityState.Awake.INSTANCE, Transition.Reset.INSTANCE},
            {Stage.Loading.INSTANCE, ActivityState.Asleep.INSTANCE, Transition.Pending.INSTANCE},
            {Stage.Empty.INSTANCE, ActivityState.Dozing.INSTANCE, Transition.Empty.INSTANCE},
            {Stage.Closed.INSTANCE, ActivityState.Awake.INSTANCE, Transition.Cancelled.INSTANCE},
            {Stage.Paused.INSTANCE, ActivityState.Interrupted.INSTANCE, Transition.Success.INSTANCE},
            {Stage.Ready.INSTANCE, ActivityState.Asleep.INSTANCE, Transition.Failure.INSTANCE},
            {Stage.Idle.INSTANCE, ActivityState.Stopped.INSTANCE, Transition.Idle.INSTANCE},
        };
        for (Object[] step : steps) {
            store.transition((Stage) step[0]);
            assertSame(step[1], store.getState());
            assertSame(step[2], seen.get(seen.size() - 1).getSideEffect());
            // Each state is stored as itself, though Awake, Asleep and Dozing share a priority.
            assertSame(step[1], session.getTrackingState());
        }

        // A new machine starts from the stored state; a stored Stopped reads as Awake while
        // tracking is active.
        store.transition(Stage.Running.INSTANCE);
        store.transition(Stage.Loading.INSTANCE);
        assertSame(ActivityState.Asleep.INSTANCE, new StoreFactory().createStore(session, seen::add).getState());
        store.transition(Stage.Idle.INSTANCE);
        session.setTrackingActive(true);
        assertSame(ActivityState.Awake.INSTANCE, session.getTrackingState());
    }

    @Test
    public void processedEventGoesIntoTheStoreAsJsonAndIsReadBackAndDeleted() throws Exception {
        AndroidKeyStoreProvider.install();
        AppModule module = new AppModule(app);
        Session session = module.provideSessionManager();
        SecureSessionStore secrets = new SecureSessionStore(session, module.provideFileStorage(app), module.provideNetworkLogger());
        DatabaseProvider database = module.provideTrackerDatabase(app, module.provideDatabaseBuilder(app), secrets);
        DispatcherProvider dispatchers = new DispatcherProvider();
        EventsRepository repository = module.provideTrackerRepository(database, dispatchers);
        EventDispatcher dispatcher = new EventDispatcher();
        List<EventMessage> messages = new ArrayList<>();
        dispatcher.setListener(messages::add);

        new EventProcessor(repository, module.provideSettingsStore(), dispatcher, dispatchers)
                .process(new Debug(1000L, "STATE", "started"));

        List<EventRecord> records = new ArrayList<>();
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            Thread.sleep(50);
            records = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.getEvents(1000L, 10, c));
        }
        assertEquals(1, records.size());
        EventRecord record = records.get(0);
        assertEquals("Debug", record.getType());
        assertEquals(1000L, record.getTrackedAtMs());
        JSONObject payload = new JSONObject(record.getPayload());
        assertEquals("Debug", payload.getString("type"));
        assertEquals(1000L, payload.getLong("tracked_at_ms"));
        assertEquals("started", payload.getString("comment"));
        assertEquals(1, messages.size());
        // The database's passphrase is kept only encrypted.
        assertTrue(session.getEncryptedDbPassphrase() != null && session.getEncryptedDbPassphrase().length() > 128);

        List<EventRecord> read = records;
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.deleteEvents(read, c));
        List<EventRecord> left = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.getEvents(1000L, 10, c));
        assertTrue(left.isEmpty());
    }
}
