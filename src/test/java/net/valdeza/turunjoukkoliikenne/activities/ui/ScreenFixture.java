package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import app.MilaFen;
import app.ShopFixture;
import app.barcode3.AssetsPropertyReader;
import app.http4.HttpApiTask;

import net.milafen.paikkuri.R;
import stubs.shop.ShopServer;

/** Screens as a user reaches them from MainActivity: its tabs, what a tap opens, a text on the screen. */
final class ScreenFixture {

    private ScreenFixture() {
    }

    /** A new consumer of the stand-in, registered and logged in as the app's start flow leaves one. */
    static MilaFen loggedIn(ShopServer server, String email, String phone, String password) throws ReflectiveOperationException {
        dropRequestsAndReceivers();
        // Set as MilafenLayer.init sets the asset's api_url, on the port the stand-in got.
        MilaFen milaFen = MilaFen.getInstance();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        milaFen.setApiUrl(url);
        milaFen.initShop(url, AssetsPropertyReader.getInstance().getProperties().getProperty("shop_id"),
                AssetsPropertyReader.getInstance().getProperties().getProperty("shop_password"));
        ShopFixture.register(milaFen, server, email, phone, password);
        assertTrue(ShopFixture.login(milaFen, email, password).isAccepted());
        return milaFen;
    }

    /** Runs the main looper until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Ends the test's requests and broadcasts as the end of a process would: lets the requests on their way
     * deliver (until none is listed for a while), then drops what is left. HttpApiTask runs one request at a time
     * and frees its turn only when the answer reaches the main looper, so a request cut off by the end of a test
     * would hold up the next test's requests; and the receivers of this test's activities would get the next
     * test's broadcasts.
     */
    static void settle() throws ReflectiveOperationException {
        Field tasks = HttpApiTask.class.getDeclaredField("activeTasks");
        tasks.setAccessible(true);
        List<?> active = (List<?>) tasks.get(null);
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; quiet = active.isEmpty() ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        dropRequestsAndReceivers();
    }

    /** What a new process starts without: listed requests, a taken request turn, broadcast receivers. */
    private static void dropRequestsAndReceivers() throws ReflectiveOperationException {
        Field tasks = HttpApiTask.class.getDeclaredField("activeTasks");
        tasks.setAccessible(true);
        ((List<?>) tasks.get(null)).clear();
        Field slots = HttpApiTask.class.getDeclaredField("taskSlots");
        slots.setAccessible(true);
        Semaphore turn = (Semaphore) slots.get(null);
        turn.drainPermits();
        turn.release();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** MainActivity with its settings (account) tab selected; returns the tab's view. */
    static View settingsTab(MainActivity main) {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null
                && main.getSupportFragmentManager().findFragmentByTag("fragmentSettings").getView() != null);
        // Robolectric's spinners otherwise report every setSelection, also of the selected item, which a device doesn't.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(42001);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("fragmentSettings").getView();
    }

    /** Taps the view and builds the activity that the tap started (for a result or not). */
    static <T extends AppCompatActivity> T tapOpens(Activity from, View view, Class<T> screen) {
        view.performClick();
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The intent of the next activity of this class that the activity starts (others started before it are passed over). */
    static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the row that holds the view, as a tap on it does. */
    static void clickRow(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static ProductsRecyclerAdapter ticketsOf(MainActivity activity) {
        ProductsListFragment list = (ProductsListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        RecyclerView view = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.product_display_list);
        return view == null ? null : (ProductsRecyclerAdapter) view.getAdapter();
    }
}
