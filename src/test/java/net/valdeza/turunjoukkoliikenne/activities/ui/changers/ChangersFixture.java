package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import app.MilaFen;
import app.ShopFixture;
import app.model.Response2;
import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import stubs.changers.ChangersServer;
import stubs.shop.ShopServer;

/** A logged-in consumer on the stand-in shop, with the SDK pointed at its stand-in server, as the Changers tests begin. */
final class ChangersFixture {

    final ShopServer shop;
    final ChangersServer sdk;
    final MilaFen milaFen;
    /** Set by openWebApp: the ChangersActivity on the way, and its intent for WebActivity; the controllers drive their lifecycles. */
    ChangersActivity changers;
    ActivityController<ChangersActivity> changersController;
    Intent webIntent;
    ActivityController<WebActivity> webController;

    ChangersFixture(boolean changersOn) throws Exception {
        shop = ShopServer.start(ShopFixture.PORT);
        milaFen = ShopFixture.connect(shop);
        ShopFixture.register(milaFen, shop, "green@example.com", "+358401112223", "secret-42");
        assertTrue(ShopFixture.login(milaFen, "green@example.com", "secret-42").isAccepted());
        sdk = ChangersServer.start(0);
        // As MainApp.startChangers does, with the stand-in's free port for the asset's base url.
        Application app = RuntimeEnvironment.getApplication();
        Changers.with(app, new Changers.Settings("", "", sdk.getUrl(), new Notification(), app.getString(R.string.app_name), "3.4.15", ""), true);
        // The tracker that it starts binds its foreground service: a device creates the service and hands its binder over.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StateForegroundService.class),
                Robolectric.buildService(StateForegroundService.class).create().get().onBind(new Intent()));
        if (changersOn) {
            // As ManageChangersActivity's switch does.
            HashMap<String, Object> set = new HashMap<>();
            set.put("consumer_bool_changers", true);
            Response2[] box = new Response2[1];
            milaFen.getConsumerSession().sendConsumerSet(r -> { box[0] = r; return false; }, set, null);
            assertTrue(ShopFixture.await(box).isAccepted());
        }
    }

    void stop() throws ReflectiveOperationException {
        shop.stop();
        sdk.stop();
        ShopFixture.endProcess();
    }

    /** MainActivity's Changers tab (42006): its button opens ChangersActivity, which opens WebActivity, which loads the web app. */
    WebActivity openWebApp() {
        WebActivity web = startWebApp();
        idleUntil(() -> shadowOf(webView(web)).getLastLoadedUrl() != null);
        assertEquals(sdk.getUrl(), shadowOf(webView(web)).getLastLoadedUrl());
        return web;
    }

    /** The settings tab's Changers button opens the switch, which is flipped; the start screen is restarted. */
    Intent flipFromTheSettingsTab(boolean on) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null);
        // The tab is not shown: Robolectric's Spinner reports each setSelection at once, and the tab's
        // language spinner then selects itself without end. Its Changers button is clicked as it stands.
        main.getSupportFragmentManager().findFragmentByTag("fragmentSettings").getView().findViewById(R.id.settings_changers_button).performClick();
        ManageChangersActivity manage = Robolectric.buildActivity(ManageChangersActivity.class, started(main, ManageChangersActivity.class)).setup().get();
        SwitchCompat toggle = manage.findViewById(R.id.enable_changers_switch);
        assertEquals(!on, toggle.isChecked());
        toggle.setChecked(on);
        idleUntil(() -> Boolean.valueOf(on).equals(milaFen.getConsumerSession().getChangersEnabled()));
        return started(manage, AppStartActivity.class);
    }

    /** The same way to WebActivity, started. */
    WebActivity startWebApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentChangers") != null);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(42006);
        idle();
        main.getSupportFragmentManager().findFragmentByTag("fragmentChangers").getView().findViewById(R.id.changersLoginButton).performClick();
        changersController = Robolectric.buildActivity(ChangersActivity.class, started(main, ChangersActivity.class)).setup();
        changers = changersController.get();
        webIntent = started(changers, WebActivity.class);
        webController = Robolectric.buildActivity(WebActivity.class, webIntent).setup();
        return webController.get();
    }

    static WebView webView(Activity web) {
        return web.findViewById(R.id.changersView);
    }

    /** The next activity of this class that the activity starts (waiting for the answers it waits on). */
    static Intent started(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && found[0] == null; next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Plays the page: a message to the ChangersSDK interface, then the answer that the SDK posted back. */
    static JSONObject ask(Activity web, String message) throws Exception {
        ((com.zenrania.sdk.view.ChangersView) webView(web)).postMessage(message);
        idle();
        return answer(web);
    }

    /** The last message posted to the page (window.postMessage(message, '*')). */
    static JSONObject answer(Activity web) throws Exception {
        String script = shadowOf(webView(web)).getLastEvaluatedJavascript();
        assertNotNull(script);
        return new JSONObject(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')")));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
