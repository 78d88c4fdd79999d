package net.valdeza.turunjoukkoliikenne.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.MilaFen;
import app.ShopFixture;
import app.barcode3.LanguageUpdater;
import app.model.Account;
import app.dialog.DeleteAccountDialog;
import app.http4.OnlineMonitor;
import app.model.Response2;
import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserToggleOptionsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import stubs.shop.ShopServer;

/** The settings tab's jobs for a logged-in user, from MainActivity against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest extends Screens {

    final MilaFen milaFen = MilaFen.getInstance();

    @Before
    public void deviceLike() {
        // Frames run as on a device; a test that pauses them (blinking PIN dots) stays paused in this JVM.
        ShadowChoreographer.setPaused(false);
        // Spinners report a selection only when it changes, after the layout, as on a device (else
        // NativeSettingsFragment's listener, which sets the selection back, recurses for ever).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Activities of earlier tests in this JVM are never destroyed: AppCompat forgets them, so
        // that a night mode change recreates only this test's.
        activeDelegates().clear();
    }

    @After
    @Override
    public void stop() throws ReflectiveOperationException {
        super.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        activeDelegates().clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static java.util.Collection<?> activeDelegates() {
        return org.robolectric.util.ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
    }

    /** MainActivity with its settings tab (42001) selected. */
    static MainActivity settingsTab(ShopServer server) {
        return settingsTab(server, Robolectric.buildActivity(MainActivity.class));
    }

    static MainActivity settingsTab(ShopServer server, org.robolectric.android.controller.ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        // MainActivity read the region asset's api_url (the stand-in's fixed port): the online
        // check is pointed at this test's stand-in, and the app pings it as its online monitor does.
        MilaFen.getInstance().setApiUrl("http://127.0.0.1:" + server.getPort() + "/");
        MilaFen.getInstance().pingOnline(new app.callback.ProcessListener() {
            @Override
            public boolean shouldProcess(Response2 response) {
                return true;
            }

            @Override
            public void onComplete() {
            }
        });
        idleUntil(() -> OnlineMonitor.getInstance().getStatus().equals("online_mode"));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null);
        app.Screens.openTab(main, 42001);
        // Shown (its slide-in animation is not waited for: another test in this JVM may have paused the frames).
        idleUntil(() -> settings(main).getView() != null && !settings(main).isHidden());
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
        MainActivity main = settingsTab(server);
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
        ChangePasswordActivity screen = open(settingsTab(server), R.id.settings_change_password_button, ChangePasswordActivity.class);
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
    public void wrongCurrentPasswordIsRefusedAndTheOldOneStays() {
        ChangePasswordActivity screen = open(settingsTab(server), R.id.settings_change_password_button, ChangePasswordActivity.class);
        type(screen, R.id.edPassword, "not-the-password");
        type(screen, R.id.edNewPassword, "new-secret-7");
        click(screen, R.id.buttonOk);
        TextView message = screen.findViewById(R.id.text_message);
        idleUntil(message::isShown);
        assertEquals(screen.getString(R.string.wrong_credentials), message.getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(ShopFixture.login(milaFen, EMAIL, PASSWORD).isAccepted());
    }

    @Test
    public void changedPinIsTheOneThatUnlocks() {
        milaFen.setConsumerPin("1234");
        ChangePinActivity screen = open(settingsTab(server), R.id.settings_change_pin_button, ChangePinActivity.class);
        // A registered consumer confirms with the password, then sets the new PIN.
        idleUntil(() -> screen.findViewById(R.id.passwordEdit) != null);
        assertTrue("password heading hidden", screen.findViewById(R.id.passwordHeading).isShown());
        assertTrue("password field hidden", screen.findViewById(R.id.passwordEdit).isShown());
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
        LostPasswordActivity screen = open(settingsTab(server), R.id.settings_lost_password_button, LostPasswordActivity.class);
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
        String code = server.getLastSmsCode(PHONE);
        assertTrue(ShopFixture.login(milaFen, EMAIL, code).isAccepted());
        // Such a login goes on to the password change (start state 15), where the code is the current password.
        assertTrue(milaFen.getConsumerSession().isLostPasswordUsed());
        ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
        type(change, R.id.edPassword, code);
        type(change, R.id.edNewPassword, "new-secret-7");
        click(change, R.id.buttonOk);
        idleUntil(change::isFinishing);
        assertTrue(ShopFixture.login(milaFen, EMAIL, "new-secret-7").isAccepted());
    }

    /** Clicks the positive button of the message dialog that the screen shows. */
    public static void confirmMessage(FragmentActivity screen) {
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        androidx.fragment.app.DialogFragment message = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("r7.x0");
        idleUntil(() -> message.getDialog() != null);
        message.getDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPhoneIsTheAccountsAfterItsSmsCode() {
        SettingsUserInfoActivity info = open(settingsTab(server), R.id.settings_manage_user_info, SettingsUserInfoActivity.class);
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.settings_phone_number_edit)).getText().toString());
        click(info, R.id.phone_edit_icon);
        PhoneChangeActivity change = follow(info, PhoneChangeActivity.class);
        idleUntil(() -> change.findViewById(R.id.phone_validator_input_layout) != null);
        EditText number = ((TextInputLayout) change.findViewById(R.id.phone_validator_input_layout)).getEditText();
        number.setText("+358409876543");
        click(change, R.id.btnNext);
        // The code screen shows the pending number; the old one stays until the code is sent.
        idleUntil(() -> change.findViewById(R.id.editTextCode) != null);
        assertEquals("+358409876543", ((TextView) change.findViewById(R.id.phone_number_display)).getText().toString());
        assertEquals(PHONE, milaFen.getConsumerSession().getPhoneNumber());
        type(change, R.id.editTextCode, server.getLastSmsCode("+358409876543"));
        click(change, R.id.btnNext);
        confirmMessage(change);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("+358409876543", milaFen.getConsumerSession().getPhoneNumber());
        Robolectric.buildActivity(SettingsUserInfoActivity.class).setup();
        assertTrue(ShopFixture.login(milaFen, "+358409876543", PASSWORD).isAccepted());
    }

    @Test
    public void deletedAccountIsGoneAfterThePin() {
        milaFen.setConsumerPin("1234");
        // The PIN dots blink for ever; frames are not run.
        ShadowChoreographer.setPaused(true);
        SettingsUserInfoActivity info = open(settingsTab(server), R.id.settings_manage_user_info, SettingsUserInfoActivity.class);
        click(info, R.id.btnDeleteAccount);
        idleUntil(() -> !info.getSupportFragmentManager().getFragments().isEmpty());
        DeleteAccountDialog dialog = (DeleteAccountDialog) info.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        View ok = dialog.getDialog().findViewById(R.id.btnOk);
        assertFalse(ok.isEnabled());
        ((EditText) dialog.getDialog().findViewById(R.id.edtPin)).setText("0000");
        assertEquals(info.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1"),
                ((TextView) dialog.getDialog().findViewById(R.id.txtWarning)).getText().toString());
        ((EditText) dialog.getDialog().findViewById(R.id.edtPin)).setText("1234");
        assertTrue(ok.isEnabled());
        ok.performClick();
        confirmMessage(info);
        Intent start = shadowOf(info).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(ShopFixture.login(milaFen, EMAIL, PASSWORD).isAccepted());
    }

    /** The rows of the payment methods list, by their names. */
    static java.util.List<String> accountNames(ConsumerAccountsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtNumber)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickedPaymentMethodComesFirstAndARemovedOneIsGone() {
        // A second card, as the payment provider's page adds one.
        Response2[] added = new Response2[1];
        HashMap<String, Object> card = new HashMap<>();
        card.put("consumer_account", new org.json.JSONObject(java.util.Map.of("index", "+", "type", "IQ_BILLING", "number", "4242")));
        milaFen.getConsumerSession().sendConsumerSet(r -> { added[0] = r; return true; }, card, "force_skip_cache");
        assertTrue(ShopFixture.await(added).isAccepted());
        MainActivity main = settingsTab(server);
        ConsumerAccountsActivity accounts = open(main, R.id.settings_payment_methods_button, ConsumerAccountsActivity.class);
        java.util.List<String> before = accountNames(accounts);
        assertEquals(2, before.size());
        RecyclerView list = accounts.findViewById(R.id.list);
        list.getChildAt(1).performClick();
        idleUntil(accounts::isFinishing);
        Account picked = (Account) shadowOf(accounts).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT");
        assertEquals("4242", picked.getAccountNumber());
        accounts = open(main, R.id.settings_payment_methods_button, ConsumerAccountsActivity.class);
        assertEquals(java.util.Arrays.asList(before.get(1), before.get(0)), accountNames(accounts));
        // Delete mode, then the second row's delete button.
        click(accounts, R.id.accounts_delete_icon);
        accountNames(accounts);
        ((RecyclerView) accounts.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.deleteButton).performClick();
        ConsumerAccountsActivity shown = accounts;
        idleUntil(() -> accountNames(shown).size() == 1);
        assertEquals(java.util.Collections.singletonList(before.get(1)), accountNames(accounts));
    }

    /** The shop's payment accounts replaced by the given ones, as the shop holds them after the provider's changes. */
    private void shopAccounts(org.json.JSONObject... accounts) {
        Response2[] set = new Response2[1];
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("consumer_account", new org.json.JSONArray(java.util.Arrays.asList(accounts)));
        milaFen.getConsumerSession().sendConsumerSet(r -> { set[0] = r; return true; }, dict, "force_skip_cache");
        assertTrue(ShopFixture.await(set).isAccepted());
    }

    @Test
    public void unfinishedMethodStaysOutOfTheListWhenItIsRefreshed() {
        // A card whose registration at the payment provider was left unfinished, between two cards.
        shopAccounts(new org.json.JSONObject(java.util.Map.of("type", "IQ_BILLING", "number", "1111", "description", "Card payment")),
                new org.json.JSONObject(java.util.Map.of("type", "IQ_BILLING", "number", "2222", "description", "Card payment", "unfinished", "true")),
                new org.json.JSONObject(java.util.Map.of("type", "IQ_BILLING", "number", "4242", "description", "Card payment")));
        MainActivity main = settingsTab(server);
        settings(main).requireView().findViewById(R.id.settings_payment_methods_button).performClick();
        org.robolectric.android.controller.ActivityController<ConsumerAccountsActivity> screen = Robolectric.buildActivity(
                ConsumerAccountsActivity.class, shadowOf(main).getNextStartedActivity());
        ConsumerAccountsActivity accounts = screen.setup().get();
        assertEquals(2, accountNames(accounts).size());
        // A system dialog over the screen for a moment: back in front, the list is refreshed.
        screen.pause().resume();
        assertEquals(2, accountNames(accounts).size());
        // Delete mode, and the second card deleted: the list is reloaded from the shop.
        click(accounts, R.id.accounts_delete_icon);
        accountNames(accounts);
        ((RecyclerView) accounts.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.deleteButton).performClick();
        idleUntil(() -> milaFen.getConsumerSession().getAccounts().size() == 2 && accountNames(accounts).size() == 1);
    }

    @Test
    public void deleteIconTogglesBackToTheListAlsoAfterTheLastMethodIsDeleted() {
        ConsumerAccountsActivity accounts = open(settingsTab(server), R.id.settings_payment_methods_button, ConsumerAccountsActivity.class);
        View add = accounts.findViewById(R.id.btnAdd);
        click(accounts, R.id.accounts_delete_icon);
        assertEquals(View.GONE, add.getVisibility());
        click(accounts, R.id.accounts_delete_icon);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Delete mode again, and the only method deleted: the list is reloaded empty, in list mode.
        click(accounts, R.id.accounts_delete_icon);
        accountNames(accounts);
        ((RecyclerView) accounts.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ConsumerAccountsActivity shown = accounts;
        idleUntil(() -> accountNames(shown).isEmpty() && add.getVisibility() == View.VISIBLE);
        click(accounts, R.id.accounts_delete_icon);
        assertEquals(View.GONE, add.getVisibility());
        click(accounts, R.id.accounts_delete_icon);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(accounts.getString(R.string.pay_accounts_list_title), ((TextView) accounts.findViewById(R.id.payment_method_title)).getText().toString());
    }

    @Test
    public void usedUpBalanceWithoutADescriptionShowsTheAmountLeft() {
        // A commuter benefit whose balance has all been spent, listed by the shop without a description.
        shopAccounts(new org.json.JSONObject(java.util.Map.of("type", "IQ_BILLING", "number", "1111", "description", "Card payment")),
                new org.json.JSONObject(java.util.Map.of("type", "COMMUTERBENEFIT", "number", "7777", "left", "0.00")));
        ConsumerAccountsActivity accounts = open(settingsTab(server), R.id.settings_payment_methods_button, ConsumerAccountsActivity.class);
        assertEquals(2, accountNames(accounts).size());
        String status = ((TextView) ((RecyclerView) accounts.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.description)).getText().toString();
        assertFalse(status, status.contains("[left]"));
        assertTrue(status, status.contains(app.barcode3.FormatUtils.formatPrice(0)));
    }

    @Test
    public void chosenLanguageIsStoredAndTheAppRestartsInIt() throws Exception {
        MainActivity main = settingsTab(server);
        Spinner spinner = settings(main).requireView().findViewById(R.id.settings_language_spinner);
        assertEquals("en", milaFen.getSupportedLanguages().get(spinner.getSelectedItemPosition()));
        spinner.setSelection(milaFen.getSupportedLanguages().indexOf("fi"), false);
        confirmMessage(main);
        Intent restart = awaitStarted(main, AppStartActivity.class);
        assertTrue(restart.getBooleanExtra("languageChange", false));
        assertEquals("fi", LanguageUpdater.getLanguage());
        assertEquals("fi", ShopFixture.login(milaFen, EMAIL, PASSWORD).getJson().getString("consumer_str_language"));
        LanguageUpdater.setLanguage(main, "en");
    }

    /** Waits until the screen starts the given activity; other started intents are passed over. */
    static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            for (Intent i; started[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void receiptAndAlertSwitchesAreKept() throws Exception {
        SettingsUserToggleOptionsActivity options = open(settingsTab(server), R.id.settings_toggle_options_button, SettingsUserToggleOptionsActivity.class);
        CompoundButton receipt = options.findViewById(R.id.settings_send_receipt_switch);
        assertTrue(receipt.isChecked());
        click(options, R.id.settings_send_receipt_button);
        idleUntil(() -> !milaFen.getConsumerSession().isReceiptRequested());
        assertFalse(receipt.isChecked());
        assertFalse(ShopFixture.login(milaFen, EMAIL, PASSWORD).getJson().getBoolean("consumer_bool_receipt"));
        boolean alerts = milaFen.getConsumerSession().isNotificationEnabled();
        click(options, R.id.settings_toggle_notifications_button);
        assertEquals(!alerts, milaFen.getConsumerSession().isNotificationEnabled());
    }

    /** On a phone-sized screen the tab's last row scrolls into the window, above the bottom bar at the window's bottom. */
    @Test
    @Config(qualifiers = "w400dp-h780dp")
    public void lastRowScrolledIntoViewLiesInsideTheWindowAboveTheTabs() {
        MainActivity main = settingsTab(server);
        View last = settings(main).requireView().findViewById(R.id.settings_toggle_options_button);
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View bar = main.findViewById(R.id.bottom_navigation);
        int[] row = new int[2];
        int[] tabs = new int[2];
        last.getLocationInWindow(row);
        bar.getLocationInWindow(tabs);
        assertTrue(row[1] >= 0 && row[1] + last.getHeight() <= tabs[1]);
        assertEquals(main.getWindow().getDecorView().getHeight(), tabs[1] + bar.getHeight());
    }

    @Test
    public void darkModeIsSavedAndTheAppRestarts() {
        MainActivity main = settingsTab(server);
        View tab = settings(main).requireView();
        tab.findViewById(R.id.settings_dark_mode_switch_system).performClick();
        tab.findViewById(R.id.settings_dark_mode_button_moon).performClick();
        assertEquals(3, milaFen.getConsumerSession().getThemeMode());
        View save = tab.findViewById(R.id.settings_dark_mode_save_button);
        save.setPressed(true);
        save.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        awaitStarted(main, AppStartActivity.class);
    }

    @Test
    public void feedbackIsSentFromTheShopsFeedbackPages() {
        CustomerMultiFeedbackActivity feedback = open(settingsTab(server), R.id.settings_feedback_button, CustomerMultiFeedbackActivity.class);
        TabLayout tabs = feedback.findViewById(R.id.pageTabs);
        idleUntil(() -> tabs.getTabCount() == 3 && feedback.findViewById(R.id.feedback) != null);
        assertEquals("Feedback page", String.valueOf(tabs.getTabAt(2).getText()));
        // The first page is the shop's form, with its categories.
        Spinner categories = feedback.findViewById(R.id.category_spinner);
        assertEquals("Tickets", categories.getSelectedItem());
        type(feedback, R.id.feedback, "The 7:15 bus was late.");
        click(feedback, R.id.buttonOk);
        idleUntil(() -> feedback.getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        assertEquals(feedback.getString(R.string.dispute_dlg_accept_message), ((TextView) ((androidx.fragment.app.DialogFragment)
                feedback.getSupportFragmentManager().findFragmentByTag("r7.x0")).getDialog().findViewById(R.id.text_message)).getText().toString());
        confirmMessage(feedback);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackThatFailedToSendIsSentOnceTheShopIsBack() throws Exception {
        CustomerMultiFeedbackActivity feedback = open(settingsTab(server), R.id.settings_feedback_button, CustomerMultiFeedbackActivity.class);
        idleUntil(() -> feedback.findViewById(R.id.feedback) != null);
        type(feedback, R.id.feedback, "The 7:15 bus was late.");
        // The shop can't be reached: the first send fails.
        int port = server.getPort();
        server.stop();
        click(feedback, R.id.buttonOk);
        idleUntil(() -> feedback.findViewById(R.id.buttonOk).isEnabled()
                && feedback.getSupportFragmentManager().findFragmentByTag("ProgressDialogHelper") == null);
        assertFalse(feedback.isFinishing());
        // The shop is back (a new stand-in keeps nothing, so the consumer is there again and logged in).
        server = ShopServer.start(port);
        ShopFixture.register(milaFen, server, EMAIL, PHONE, PASSWORD);
        assertTrue(ShopFixture.login(milaFen, EMAIL, PASSWORD).isAccepted());
        String accepted = feedback.getString(R.string.dispute_dlg_accept_message);
        click(feedback, R.id.buttonOk);
        idleUntil(() -> {
            androidx.fragment.app.DialogFragment message = (androidx.fragment.app.DialogFragment) feedback.getSupportFragmentManager().findFragmentByTag("r7.x0");
            return message != null && message.getDialog() != null
                    && accepted.equals(((TextView) message.getDialog().findViewById(R.id.text_message)).getText().toString());
        });
        confirmMessage(feedback);
        assertTrue(feedback.isFinishing());
    }
}
