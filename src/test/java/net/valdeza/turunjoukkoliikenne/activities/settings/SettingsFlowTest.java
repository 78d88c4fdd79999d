package net.valdeza.turunjoukkoliikenne.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.ForType;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.MilaFen;
import app.ShopFixture;
import app.http4.OnlineMonitor;
import app.model.Response2;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import stubs.shop.ShopServer;

/** The settings tab's jobs for a logged-in user, from MainActivity against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsFlowTest.DeviceSpinner.class)
public class SettingsFlowTest {

    /**
     * Robolectric's spinner calls its listener inside every setSelection, even for the selected
     * item; a device reports only a change, after the layout. NativeSettingsFragment's listener
     * sets the selection back, which recurses for ever without this.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        @RealObject AbsSpinner real;

        @Implementation
        @Override
        protected void setSelection(int position) {
            reflector(Direct.class, real).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void setSelection(int position);
        }
    }

    static final String EMAIL = "rider@example.com";
    static final String PHONE = "+358401234567";
    static final String PASSWORD = "secret-42";

    ShopServer server;
    final MilaFen milaFen = MilaFen.getInstance();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = ShopServer.start(0);
        ShopFixture.connect(server);
        ShopFixture.register(milaFen, server, EMAIL, PHONE, PASSWORD);
        Response2 login = ShopFixture.login(milaFen, EMAIL, PASSWORD);
        assertTrue(login.getDescription(), login.isAccepted());
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        ShopFixture.endProcess();
    }

    /** MainActivity with its settings tab (42001) selected. */
    MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity read the region asset's api_url (the stand-in's fixed port): the online
        // check is pointed at this test's stand-in, and the app is online at its next ping.
        milaFen.setApiUrl("http://127.0.0.1:" + server.getPort() + "/");
        idleUntil(() -> OnlineMonitor.getInstance().getStatus().equals("online_mode"));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(42001);
        idleUntil(() -> settings(main).getView() != null && settings(main).getView().isShown());
        return main;
    }

    static Fragment settings(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("fragmentSettings");
    }

    /** Clicks a view of the settings tab and starts the activity it asked for, as the system would. */
    static <T extends Activity> T open(FragmentActivity from, int id, Class<T> screen) {
        settings(from).requireView().findViewById(id).performClick();
        return follow(from, screen);
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Started from another screen of the app, not as the root of a task.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    /** Runs the main looper, where the client posts its results, until the condition holds (10 s). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The page that the screen's web view was given, as the stand-in serves it. A WebView loads
     * nothing here: the blank first step of WebPageFragment is finished as a device would, then
     * the page itself.
     */
    static String loadedPage(Activity screen) throws Exception {
        WebView web = find(screen.getWindow().getDecorView(), WebView.class);
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null || shadowOf(web).getLastLoadData() != null);
        if (shadowOf(web).getLastLoadedUrl() == null) {
            shadowOf(web).getWebViewClient().onPageFinished(web, "data:text/html," + shadowOf(web).getLastLoadData().data);
        }
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("web view hidden", web.isShown());
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutAndTermsPagesLoadFromTheServersAppUrl() throws Exception {
        MainActivity main = settingsTab();
        AboutActivity about = open(main, R.id.settings_app_info_button, AboutActivity.class);
        assertTrue(loadedPage(about).contains("About Paikkuri"));
        TermsOfUseActivity terms = open(main, R.id.settings_terms_of_use_button, TermsOfUseActivity.class);
        assertTrue(loadedPage(terms).contains("Terms of use"));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedPasswordWorksAtTheNextLogin() {
        ChangePasswordActivity screen = open(settingsTab(), R.id.settings_change_password_button, ChangePasswordActivity.class);
        click(screen, R.id.buttonOk);
        assertEquals(screen.getString(R.string.text_validator_field_empty),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.edOldPasswordInput)).getError()));
        type(screen, R.id.edPassword, PASSWORD);
        type(screen, R.id.edNewPassword, "new-secret-7");
        click(screen, R.id.buttonOk);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(ShopFixture.login(milaFen, EMAIL, "new-secret-7").isAccepted());
        assertFalse(ShopFixture.login(milaFen, EMAIL, PASSWORD).isAccepted());
    }

    @Test
    public void changedPinIsTheOneThatUnlocks() {
        milaFen.setConsumerPin("1234");
        ChangePinActivity screen = open(settingsTab(), R.id.settings_change_pin_button, ChangePinActivity.class);
        // A registered consumer confirms with the password, then sets the new PIN.
        idleUntil(() -> screen.findViewById(R.id.passwordEdit) != null);
        type(screen, R.id.passwordEdit, PASSWORD);
        click(screen, R.id.nextButton);
        idleUntil(() -> screen.findViewById(R.id.pinEditBox4) != null);
        type(screen, R.id.pinEditBox1, "5");
        type(screen, R.id.pinEditBox2, "6");
        type(screen, R.id.pinEditBox3, "7");
        type(screen, R.id.pinEditBox4, "8");
        click(screen, R.id.newPinOKButton);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, milaFen.getIntOption("5678"));
    }

    @Test
    public void lostPasswordSendsACodeThatLogsIn() {
        LostPasswordActivity screen = open(settingsTab(), R.id.settings_lost_password_button, LostPasswordActivity.class);
        // The consumer's e-mail is filled in and fixed.
        assertEquals(EMAIL, ((EditText) screen.findViewById(R.id.edEmail)).getText().toString());
        click(screen, R.id.buttonOk);
        TextView message = screen.findViewById(R.id.messageText);
        String sent = screen.getString(R.string.lost_password_dlg_success_message);
        idleUntil(() -> sent.contentEquals(message.getText()));
        click(screen, R.id.buttonCancel);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("loginLostPasswordUsed", false));
        assertTrue(ShopFixture.login(milaFen, EMAIL, server.getLastSmsCode(PHONE)).isAccepted());
    }
}
