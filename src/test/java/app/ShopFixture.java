package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import app.barcode3.AssetsPropertyReader;
import app.barcode3.PinLockManager;
import app.http4.HttpApiTask;
import app.http4.OnlineMonitor;
import app.http4.WebServiceCache;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import stubs.shop.ShopServer;

/** The client pointed at a stand-in shop, and the consumer steps that several tests take first. */
public final class ShopFixture {

    /** The stand-in's port: the region asset's address (paikkuri-eu.properties), to which the app's start points the shop. */
    public static final int PORT = 18080;

    private ShopFixture() {
    }

    /** MilaFen with the asset's shop, on the port the stand-in got. */
    public static MilaFen connect(ShopServer server) {
        Context context = RuntimeEnvironment.getApplication();
        AssetsPropertyReader.getInstance().loadConfig(context.getAssets(), "paikkuri-**.properties", "paikkuri-eu.properties");
        Properties asset = AssetsPropertyReader.getInstance().getProperties();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        MilaFen milaFen = MilaFen.getInstance();
        milaFen.initialize(context, "iQ-Paikkuri/3.4.15 (Android/35)", null);
        milaFen.setApiUrl(url);
        milaFen.initShop(url, asset.getProperty("shop_id"), asset.getProperty("shop_password"));
        return milaFen;
    }

    /** Waits on the main looper, where the results are posted, for the callback's response. */
    public static Response2 await(Response2[] box) {
        long end = System.currentTimeMillis() + 10000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertNotNull("no response", box[0]);
        return box[0];
    }

    /** Registers as RegistrationViewModel does (consumerset with the registration shop), then confirms the SMS code. */
    public static void register(MilaFen milaFen, ShopServer server, String email, String phone, String password) {
        registerUnconfirmed(milaFen, email, phone, password);
        final Response2[] verified = new Response2[1];
        milaFen.verifyIdentification(r -> { verified[0] = r; return true; }, server.getLastSmsCode(phone));
        assertTrue(verified[0] == null ? "" : verified[0].getDescription(), await(verified).isAccepted());
    }

    /** The registration alone: the consumer stays pending until its phone is confirmed. */
    public static void registerUnconfirmed(MilaFen milaFen, String email, String phone, String password) {
        final Response2[] box = new Response2[1];
        HashMap dict = new HashMap();
        dict.put("consumer_str_email", email);
        dict.put("consumer_str_telephone", phone);
        dict.put("consumer_str_password", password);
        milaFen.ensureReady((ready, r) -> milaFen.registerConsumer(r2 -> { box[0] = r2; return true; }, dict, "force_skip_cache"));
        Response2 registered = await(box);
        assertTrue(registered.getDescription(), registered.isPending());
    }

    public static Response2 login(MilaFen milaFen, String email, String password) {
        final Response2[] box = new Response2[1];
        milaFen.sendLoginRequest(r -> { box[0] = r; return true; }, email, password, new HashMap());
        return await(box);
    }

    /**
     * Robolectric starts a new Application for each test in one JVM: the app's singletons are
     * dropped after a test so that the next one starts as a new process would.
     */
    public static void endProcess() throws ReflectiveOperationException {
        // HttpApiTask's one request slot comes back only when the main looper delivers the answer:
        // a request still in flight is finished here, or the next tests would wait for ever.
        Field field = HttpApiTask.class.getDeclaredField("taskSlots");
        field.setAccessible(true);
        Semaphore slots = (Semaphore) field.get(null);
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = slots.availablePermits() == 1 && !slots.hasQueuedThreads() ? quiet + 1 : 0;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One whose answer was posted to the ended looper never gives it back: a new process starts with one slot.
        slots.drainPermits();
        slots.release();
        Field tasks = HttpApiTask.class.getDeclaredField("activeTasks");
        tasks.setAccessible(true);
        ((java.util.List<?>) tasks.get(null)).clear();
        for (Class<?> c : new Class<?>[]{MilaFen.class, VirtualConsumerManager.class, PinLockManager.class, WebServiceCache.class,
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class, OnlineMonitor.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // FileProvider keeps the files folder of the first test that shared a file; a new process has none.
        Field providerCache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        providerCache.setAccessible(true);
        ((java.util.Map<?, ?>) providerCache.get(null)).clear();
        Field initialized = MilaFen.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // The tracker that MainApp started through Changers, and its graph.
        for (Class<?> c : new Class<?>[]{app.tracker.SolvaRenImpl.class, app.di.App.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getName().equals("instance") || f.getName().equals("graph"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
