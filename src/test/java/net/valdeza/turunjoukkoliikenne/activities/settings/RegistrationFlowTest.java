package net.valdeza.turunjoukkoliikenne.activities.settings;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.MilaFen;
import app.ShopFixture;
import app.model.Response2;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import stubs.shop.ShopServer;

/** RegistrationActivity's own pages, as the start flow's terms screen opens them, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    private static final String PHONE = "+358401234567";

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start(ShopFixture.PORT);
        MilaFen milaFen = ShopFixture.connect(server);
        // The start flow has fetched the shop's info (the registration shop) before its terms open registration.
        boolean[] ready = new boolean[1];
        milaFen.ensureReady((ok, r) -> ready[0] = ok);
        idleUntil(() -> ready[0]);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        ShopFixture.endProcess();
    }

    private static void type(RegistrationActivity screen, int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    @Test
    public void newUserRegistersThroughThePagesAndConfirmsThePhoneWithTheSmsCode() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("askPhone", true);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        idleUntil(() -> registration.findViewById(R.id.edRegistrationEmail) != null);
        registration.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(registration.getString(R.string.text_validator_field_empty),
                String.valueOf(((TextInputLayout) registration.findViewById(R.id.edRegistrationEmail)).getError()));
        type(registration, R.id.edRegistrationEmail, "new@example.com");
        type(registration, R.id.edRegistrationPassword, "secret-42");
        registration.findViewById(R.id.btnNext).performClick();
        Intent activation = SettingsFlowTest.awaitStarted(registration, AppStartActivity.class);
        assertEquals(11, activation.getIntExtra("appStartActivityNextStage", 0));
        // The start flow's SMS-code screen asks for the number, then takes the code sent to it.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, activation).setup().get();
        idleUntil(() -> start.getSupportFragmentManager().findFragmentByTag("activationCode") != null
                && start.getSupportFragmentManager().findFragmentByTag("activationCode").isVisible());
        View code = start.getSupportFragmentManager().findFragmentByTag("activationCode").requireView();
        code.findViewById(R.id.phone_edit_button).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.phoneNumberInput_edittext)).setText(PHONE);
        phone.findViewById(R.id.buttonSend).performClick();
        idleUntil(() -> server.getLastSmsCode(PHONE) != null);
        ((TextInputLayout) code.findViewById(R.id.edActivationCode)).getEditText().setText(server.getLastSmsCode(PHONE));
        code.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> start.getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        SettingsFlowTest.confirmMessage(start);
        Response2 login = ShopFixture.login(MilaFen.getInstance(), "new@example.com", "secret-42");
        assertTrue(login.getDescription(), login.isAccepted());
        assertEquals(PHONE, login.getJson().optString("consumer_str_telephone"));
    }

    @Test
    public void correctedEmailRegistersAfterARefusedOne() {
        ShopFixture.register(MilaFen.getInstance(), server, "taken@example.com", PHONE, "secret-1");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        idleUntil(() -> registration.findViewById(R.id.edRegistrationEmail) != null);
        type(registration, R.id.edRegistrationEmail, "taken@example.com");
        type(registration, R.id.edRegistrationPassword, "secret-42");
        registration.findViewById(R.id.btnNext).performClick();
        // Refused: the dialog's OK goes back to the e-mail page.
        SettingsFlowTest.confirmMessage(registration);
        type(registration, R.id.edRegistrationEmail, "new@example.com");
        registration.findViewById(R.id.btnNext).performClick();
        Intent activation = SettingsFlowTest.awaitStarted(registration, AppStartActivity.class);
        assertEquals(11, activation.getIntExtra("appStartActivityNextStage", 0));
        assertTrue(ShopFixture.login(MilaFen.getInstance(), "new@example.com", "secret-42").isAccepted());
    }

    @Test
    public void refusedEmailsMessageIsShownAgainAfterARecreation() {
        ShopFixture.register(MilaFen.getInstance(), server, "taken@example.com", PHONE, "secret-1");
        ActivityController<RegistrationActivity> registration = Robolectric.buildActivity(RegistrationActivity.class).setup();
        idleUntil(() -> registration.get().findViewById(R.id.edRegistrationEmail) != null);
        type(registration.get(), R.id.edRegistrationEmail, "taken@example.com");
        type(registration.get(), R.id.edRegistrationPassword, "secret-42");
        registration.get().findViewById(R.id.btnNext).performClick();
        idleUntil(() -> registration.get().getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        DialogFragment refused = (DialogFragment) registration.get().getSupportFragmentManager().findFragmentByTag("r7.x0");
        idleUntil(() -> refused.getDialog() != null);
        String message = ((TextView) refused.getDialog().findViewById(R.id.text_message)).getText().toString();
        assertTrue(message, !message.isEmpty());

        // A rotation while the message is shown: the restored dialog (and the one that the screen shows again for
        // its last reply) says the same.
        registration.recreate();
        List<DialogFragment> shown = registration.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> "r7.x0".equals(f.getTag())).map(DialogFragment.class::cast).collect(Collectors.toList());
        idleUntil(() -> !shown.isEmpty() && shown.stream().allMatch(d -> d.getDialog() != null));
        for (DialogFragment again : shown) {
            assertEquals(message, ((TextView) again.getDialog().findViewById(R.id.text_message)).getText().toString());
        }
    }

    /** Turned (recreated) on the e-mail page, the user fills it and goes on, and registers as without the turn. */
    @Test
    public void emailPageGoesOnAfterARecreation() {
        ActivityController<RegistrationActivity> registration = Robolectric.buildActivity(RegistrationActivity.class).setup();
        idleUntil(() -> registration.get().findViewById(R.id.edRegistrationEmail) != null);
        registration.recreate();
        RegistrationActivity again = registration.get();
        idleUntil(() -> again.findViewById(R.id.edRegistrationEmail) != null);
        type(again, R.id.edRegistrationEmail, "new@example.com");
        type(again, R.id.edRegistrationPassword, "secret-42");
        again.findViewById(R.id.btnNext).performClick();
        Intent activation = SettingsFlowTest.awaitStarted(again, AppStartActivity.class);
        assertEquals(11, activation.getIntExtra("appStartActivityNextStage", 0));
        assertTrue(ShopFixture.login(MilaFen.getInstance(), "new@example.com", "secret-42").isAccepted());
    }

    @Test
    public void helpPageLoadsFromTheRegistrationPageAndAfterARecreation() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        idleUntil(() -> registration.findViewById(R.id.milafen_help) != null);
        registration.findViewById(R.id.milafen_help).performClick();
        Intent intent = SettingsFlowTest.awaitStarted(registration, HelpActivity.class);
        org.robolectric.android.controller.ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        assertTrue(SettingsFlowTest.loadedPage(help.get()).contains("<h1>Help</h1>"));
        // Recreated (a rotation), the screen keeps its page fragment, which the web view's state restores.
        help.recreate();
        assertTrue(help.get().getSupportFragmentManager().findFragmentById(R.id.container).isVisible());
    }
}
