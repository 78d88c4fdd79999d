package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.model.Response2;
import net.milafen.paikkuri.R;
import stubs.shop.ShopServer;

/**
 * A logged-in user's screens as a person drives them: tabs, rows and the screens they start. A test
 * that extends it has a registered and logged-in consumer on its own stand-in shop.
 */
public abstract class Screens {

    /** The consumer that logIn registers and logs in. */
    public static final String EMAIL = "rider@example.com";
    public static final String PHONE = "+358401234567";
    public static final String PASSWORD = "secret-42";
    protected ShopServer server;

    @Before
    public void logIn() throws Exception {
        server = ShopServer.start(ShopFixture.PORT);
        MilaFen milaFen = ShopFixture.connect(server);
        ShopFixture.register(milaFen, server, EMAIL, PHONE, PASSWORD);
        Response2 login = ShopFixture.login(milaFen, EMAIL, PASSWORD);
        assertTrue(login.getDescription(), login.isAccepted());
    }

    @After
    public void stop() throws ReflectiveOperationException {
        server.stop();
        ShopFixture.endProcess();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, 15 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The shown TextView under view whose text is the given one, or null. */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view, or the nearest parent that takes taps, as a finger on it does. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a tab of the bottom bar, through its "more" menu when the tab is not in the bar. */
    public static void openTab(Activity activity, int id) {
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        // The tabs of the shop info's services are added after the screen has resumed.
        idleUntil(() -> bar.getMenu().size() > 2);
        if (bar.getMenu().findItem(id) != null) {
            bar.setSelectedItemId(id);
        } else {
            bar.setSelectedItemId(42000);
            PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the activity started last, created and shown as the system would. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
