package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.MilaFen;
import app.ShopFixture;
import app.prefs.VirtualConsumerManager;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import stubs.shop.ShopServer;

/** The start flow from the launcher to MainActivity, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartFlowTest {

    private ShopServer server;
    private AppStartActivity activity;
    private AppStartViewModel model;

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start(18080);
        // MilaFen is a process-wide singleton: other tests in this JVM leave it on their own stand-in's port.
        String url = "http://127.0.0.1:18080/";
        MilaFen.getInstance().initShop(url, "1001", "stand-in-shop-secret");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        ShopFixture.endProcess();
    }

    private void start() {
        activity = Robolectric.buildActivity(AppStartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        model = new ViewModelProvider(activity).get(AppStartViewModel.class);
    }

    /** Runs the main looper, where the client posts its results, until the condition holds (10 s). */
    private static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return condition.getAsBoolean();
    }

    private void screen(String tag) {
        await(() -> tag.equals(model.getFragmentTag()));
        System.out.println("== tag " + model.getFragmentTag() + " nav " + model.getNavigation().getValue());
        print(activity.getWindow().getDecorView());
        assertTrue("at " + model.getFragmentTag(), tag.equals(model.getFragmentTag()));
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) System.out.println(view.getResources().getResourceEntryName(view.getId() == -1 ? android.R.id.text1 : view.getId()) + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    private <T extends View> T view(String tag, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }

    private void click(String tag, int id) {
        view(tag, id).performClick();
    }

    /** Goes through the permissions screen with Next, granting what each system dialog asks. */
    private void passPermissions() {
        screen("permission");
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 10 && "permission".equals(model.getFragmentTag()); i++) {
            click("permission", R.id.continueButton);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                answered = asked;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void toLogin() {
        start();
        passPermissions();
        screen("loginSelect");
        click("loginSelect", R.id.loginButton);
        screen("login");
    }

    @Test
    public void emptyOrWrongLoginFieldShowsTheCodesMessage() {
        toLogin();
        type("login", R.id.edLogin, "");
        click("login", R.id.btnLogin);
        CharSequence error = ((TextInputLayout) view("login", R.id.edLoginInput)).getError();
        System.out.println("== error " + error);
        assertNotNull(error);
        // The stand-in refuses an unknown login (E1403): the login screen's failure message.
        type("login", R.id.edLogin, "nobody@example.com");
        type("login", R.id.edPassword, "wrong-1");
        click("login", R.id.btnLogin);
        screen("consumerLogin");
        String failed = activity.getString(R.string.dlg_login_failed_message);
        TextView desc = view("consumerLogin", R.id.errorDesc);
        assertTrue(await(() -> failed.contentEquals(desc.getText())));
    }

    private static final String PHONE = "+358401234567";

    private void type(String tag, int id, String text) {
        ((android.widget.EditText) view(tag, id)).setText(text);
    }

    private void registerLogInAndSetANewPin() {
        toLogin();
        click("login", R.id.btnRegistration);
        screen("terms");
        click("terms", R.id.nextButton);
        Intent registration = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // RegistrationActivity's own pages are another job: the consumer registers and confirms
        // the SMS code as its view model does.
        ShopFixture.register(MilaFen.getInstance(), server, "new@example.com", PHONE, "secret-42");
        shadowOf(activity).receiveResult(registration, Activity.RESULT_OK, null);
        screen("loginSelect");
        click("loginSelect", R.id.loginButton);
        screen("login");
        type("login", R.id.edLogin, "new@example.com");
        type("login", R.id.edPassword, "secret-42");
        click("login", R.id.btnLogin);
        enterNewPinToMain();
    }

    @Test
    public void newUserRegistersWithTheSmsCodeLogsInAndSetsANewPinToMain() {
        registerLogInAndSetANewPin();
    }

    @Test
    public void secondStartWithAValidSessionGoesStraightToMain() throws ReflectiveOperationException {
        registerLogInAndSetANewPin();
        activity.finish();
        // A new process: the stored session is all that is left.
        ShopFixture.endProcess();
        activity.getApplication().onCreate();
        start();
        assertNotNull("MainActivity not started, at " + model.getFragmentTag(), awaitMain());
    }

    @Test
    public void pinSetBeforeAnAppUpdateStillUnlocksAfterIt() throws ReflectiveOperationException {
        registerLogInAndSetANewPin();
        activity.finish();
        // The app is updated: the stored package version is an older one, and a new process starts.
        android.content.SharedPreferences versions = activity.getSharedPreferences("AppPackageVersionPreferences", 0);
        versions.edit().putInt("AppPackageVersion", versions.getInt("AppPackageVersion", 0) - 1).commit();
        ShopFixture.endProcess();
        activity.getApplication().onCreate();
        start();
        assertNotNull("MainActivity not started, at " + model.getFragmentTag(), awaitMain());
        // The PIN set before the update is the one that unlocks.
        assertEquals(0, MilaFen.getInstance().getIntOption("1234"));
    }

    @Test
    public void loginWithAnUnconfirmedPhoneGoesOnThroughTheSmsCodeToMain() throws ReflectiveOperationException {
        start();
        passPermissions();
        screen("loginSelect");
        // The consumer registers but leaves before sending the SMS code; the app starts again in a new process.
        ShopFixture.registerUnconfirmed(MilaFen.getInstance(), "new@example.com", PHONE, "secret-42");
        activity.finish();
        ShopFixture.endProcess();
        activity.getApplication().onCreate();
        start();
        screen("activationCode");
        assertEquals(PHONE, ((TextView) view("activationCode", R.id.phone_number_display)).getText().toString());
        ((TextInputLayout) view("activationCode", R.id.edActivationCode)).getEditText().setText(server.getLastSmsCode(PHONE));
        click("activationCode", R.id.btnNext);
        SettingsFlowTest.confirmMessage(activity);
        enterNewPinToMain();
    }

    private void enterNewPinToMain() {
        screen("newPin");
        type("newPin", R.id.pinEditBox1, "1");
        type("newPin", R.id.pinEditBox2, "2");
        type("newPin", R.id.pinEditBox3, "3");
        type("newPin", R.id.pinEditBox4, "4");
        click("newPin", R.id.newPinOKButton);
        assertNotNull("MainActivity not started, at " + model.getFragmentTag(), awaitMain());
    }

    /** Waits until the start screen starts MainActivity; other started intents are passed over. */
    private Intent awaitMain() {
        Intent[] main = new Intent[1];
        await(() -> {
            for (Intent i; main[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("== started " + i);
                if (i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) main[0] = i;
            }
            return main[0] != null;
        });
        return main[0];
    }

    @Test
    public void digitTypedOverAFilledPinFieldReplacesItInThePin() {
        start();
        passPermissions();
        screen("loginSelect");
        click("loginSelect", R.id.purchaseWithoutRegButton);
        screen("terms");
        click("terms", R.id.nextButton);
        screen("newPin");
        type("newPin", R.id.pinEditBox1, "1");
        type("newPin", R.id.pinEditBox2, "2");
        type("newPin", R.id.pinEditBox3, "3");
        type("newPin", R.id.pinEditBox4, "4");
        // A keyboard types over the second digit by inserting the new one after the old: "2" becomes "29".
        ((android.widget.EditText) view("newPin", R.id.pinEditBox2)).getText().append("9");
        click("newPin", R.id.newPinOKButton);
        assertNotNull("MainActivity not started, at " + model.getFragmentTag(), awaitMain());
        assertEquals(0, MilaFen.getInstance().getIntOption("1934"));
    }

    @Test
    public void startWithAnotherShopIdGoesBackToTheAssetsShop() {
        // Left on another shop at the asset's address and with its password.
        MilaFen.getInstance().initShop("http://127.0.0.1:18080/", "999", "stand-in-shop-secret");
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001", MilaFen.getInstance().getShopId());
    }

    @Test
    public void guestGoesThroughTermsAndNewPinToMain() {
        start();
        passPermissions();
        screen("loginSelect");
        click("loginSelect", R.id.purchaseWithoutRegButton);
        screen("virtualLogin");
        screen("terms");
        click("terms", R.id.nextButton);
        screen("newPin");
        // The stand-in registered the guest, whose generated login and secret are now stored.
        assertTrue(VirtualConsumerManager.getInstance().hasStoredVirtualLogin());
        enterNewPinToMain();
    }
}
