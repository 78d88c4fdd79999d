package net.valdeza.turunjoukkoliikenne.activities.settings;

import static net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest.click;
import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.MilaFen;
import app.ShopFixture;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.webshop.SettingsFragment;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import stubs.shop.ShopServer;

/** The settings tab of a guest (a virtual consumer, SettingsFragment), from MainActivity against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class GuestSettingsTest {

    private ShopServer server;
    private final MilaFen milaFen = MilaFen.getInstance();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(false);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = ShopServer.start(ShopFixture.PORT);
        ShopFixture.connect(server);
        // As the start flow's guest purchase does: the shop's info, then the virtual consumer.
        Response2[] guest = new Response2[1];
        milaFen.ensureReady((ok, r) -> VirtualConsumerManager.getInstance().loginConsumer(r2 -> { guest[0] = r2; return true; }, "en", true));
        assertTrue(ShopFixture.await(guest).getDescription(), guest[0].isAccepted());
        assertTrue(VirtualConsumerManager.getInstance().isVirtualConsumerInUse());
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        ShopFixture.endProcess();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private MainActivity settingsTab() {
        MainActivity main = SettingsFlowTest.settingsTab(server);
        assertTrue(SettingsFlowTest.settings(main) instanceof SettingsFragment);
        return main;
    }

    @Test
    public void guestChangesThePinWithTheOldOne() {
        milaFen.setConsumerPin("1234");
        // The PIN dots blink for ever; frames are not run.
        ShadowChoreographer.setPaused(true);
        ChangePinActivity screen = SettingsFlowTest.open(settingsTab(), R.id.settings_change_pin_button, ChangePinActivity.class);
        idleUntil(() -> screen.findViewById(R.id.pinEdit) != null);
        ((EditText) screen.findViewById(R.id.pinEdit)).setText("1234");
        idleUntil(() -> screen.findViewById(R.id.pinEditBox4) != null);
        SettingsFlowTest.type(screen, R.id.pinEditBox1, "5");
        SettingsFlowTest.type(screen, R.id.pinEditBox2, "6");
        SettingsFlowTest.type(screen, R.id.pinEditBox3, "7");
        SettingsFlowTest.type(screen, R.id.pinEditBox4, "8");
        click(screen, R.id.newPinOKButton);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, milaFen.getIntOption("5678"));
    }

    @Test
    public void guestAddsAnEmailThatTheSettingsShow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = SettingsFlowTest.settingsTab(server, controller);
        SettingsAddVirtuEmailActivity screen = SettingsFlowTest.open(main, R.id.settings_add_email, SettingsAddVirtuEmailActivity.class);
        // The settings tab is paused under the e-mail screen and resumed when it closes.
        controller.pause();
        TextInputLayout input = screen.findViewById(R.id.settings_add_virtu_email);
        click(screen, R.id.settings_send_virtu_email_button);
        assertEquals(screen.getString(R.string.text_validator_field_empty), String.valueOf(input.getError()));
        input.getEditText().setText("guest-at-example");
        click(screen, R.id.settings_send_virtu_email_button);
        assertEquals(screen.getString(R.string.text_validator_invalid_email), String.valueOf(input.getError()));
        input.getEditText().setText("guest@example.com");
        click(screen, R.id.settings_send_virtu_email_button);
        SettingsFlowTest.confirmMessage(screen);
        idleUntil(screen::isFinishing);
        controller.resume();
        TextView shown = SettingsFlowTest.settings(main).requireView().findViewById(R.id.user_email_text);
        idleUntil(() -> "guest@example.com".contentEquals(shown.getText()) && shown.isShown());
    }
}
