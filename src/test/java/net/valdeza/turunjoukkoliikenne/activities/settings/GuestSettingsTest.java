package net.valdeza.turunjoukkoliikenne.activities.settings;

import static net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest.click;
import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import app.MilaFen;
import app.ShopFixture;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.webshop.SettingsFragment;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import stubs.shop.ShopServer;

/** The settings tab of a guest (a virtual consumer, SettingsFragment), from MainActivity against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsFlowTest.DeviceSpinner.class)
public class GuestSettingsTest {

    private ShopServer server;
    private final MilaFen milaFen = MilaFen.getInstance();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(false);
        server = ShopServer.start(0);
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
}
