package net.valdeza.turunjoukkoliikenne.activities.settings;

import static net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest.accountNames;
import static net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest.awaitStarted;
import static net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest.click;
import static net.valdeza.turunjoukkoliikenne.activities.settings.SettingsFlowTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.MilaFen;
import app.model.Account;
import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.AddConsumerAccountActivity;
import net.valdeza.turunjoukkoliikenne.activities.AddPaymentMethodActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.LoanActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

/** Adding a payment method from the settings tab's list of methods, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentMethodTest extends Screens {

    final MilaFen milaFen = MilaFen.getInstance();
    MainActivity main;
    AddConsumerAccountActivity add;

    @Before
    public void deviceLike() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    @Override
    public void stop() throws ReflectiveOperationException {
        server.setPaid(false);
        super.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The method list's add button, then the card (the shop's first method), whose license is shown. */
    List<String> openAddScreen() {
        main = SettingsFlowTest.settingsTab(server);
        ConsumerAccountsActivity accounts = open(main, R.id.settings_payment_methods_button, ConsumerAccountsActivity.class);
        List<String> before = accountNames(accounts);
        click(accounts, R.id.btnAdd);
        add = SettingsFlowTest.follow(accounts, AddConsumerAccountActivity.class);
        ((ViewGroup) add.findViewById(R.id.addPaymentMethodLayout)).getChildAt(0).performClick();
        return before;
    }

    /** Answers the license shown with the given button and hands its answer back; returns the provider's page, if it opens. */
    Intent answerLicense(int button) {
        Intent shown = awaitStarted(add, LoanActivity.class);
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, shown).setup().get();
        if (button == R.id.btnOk) {
            click(loan, R.id.cbAgree);
        }
        click(loan, button);
        idleUntil(loan::isFinishing);
        shadowOf(add).receiveResult(shown, shadowOf(loan).getResultCode(), null);
        return button == R.id.btnOk ? awaitStarted(add, AddPaymentMethodActivity.class) : null;
    }

    @Test
    public void addedMethodComesFirstOnceTheProviderAccepts() {
        List<String> before = openAddScreen();
        Intent provider = answerLicense(R.id.btnOk);
        // The provider registers the card and answers OK.
        server.setPaid(true);
        shadowOf(add).receiveResult(provider, Activity.RESULT_OK, null);
        idleUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<String> after = accountNames(open(main, R.id.settings_payment_methods_button, ConsumerAccountsActivity.class));
        assertEquals(before.size() + 1, after.size());
        assertEquals(before.get(0), after.get(1));
        assertEquals("0", ((Account) milaFen.getConsumerSession().getAccounts().get(0)).getAccountNumber());
    }

    @Test
    public void licenseNotSignedLeavesNoProgressUp() {
        openAddScreen();
        Intent shown = awaitStarted(add, LoanActivity.class);
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, shown).setup().get();
        click(loan, R.id.cbAgree);
        // The shop can't be reached: the signature's reply fails.
        server.stop();
        click(loan, R.id.btnOk);
        idleUntil(() -> loan.getSupportFragmentManager().findFragmentByTag("ProgressDialogHelper") == null);
        assertTrue(!loan.isFinishing());
    }

    @Test
    public void cancelledProviderLeavesTheMethodsAsTheyWere() {
        List<String> before = openAddScreen();
        // The license declined: nothing is added, and the method can be chosen again.
        answerLicense(R.id.btnCancel);
        ((ViewGroup) add.findViewById(R.id.addPaymentMethodLayout)).getChildAt(0).performClick();
        Intent provider = answerLicense(R.id.btnOk);
        AddPaymentMethodActivity page = Robolectric.buildActivity(AddPaymentMethodActivity.class, provider).setup().get();
        shadowOf(add).receiveResult(provider, shadowOf(page).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment message = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("r7.x0");
        assertEquals(add.getString(R.string.error_in_payment_method),
                ((TextView) message.getDialog().findViewById(R.id.text_message)).getText().toString());
        assertTrue(!add.isFinishing());
        idleUntil(() -> milaFen.getConsumerSession().getAccounts().size() == before.size());
        assertEquals(before, accountNames(open(main, R.id.settings_payment_methods_button, ConsumerAccountsActivity.class)));
    }
}
