/*
 * onStart rebuilds one row per listed payment type, mapping each row view to its type in
 * accountViews. A tap fetches that type's license file. An accepted response with an attachment
 * sends the user to LoanActivity, and a return from there starts AddPaymentAccountHandler; any
 * other answer starts the handler directly. addInProgress blocks further taps until a failure, a
 * refused license or completion clears it. One progress dialog is shared by all steps and dropped
 * before the provider page opens.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.account.AttachmentParser;
import app.MilaFen;
import app.callback.ItemFilter;
import app.databinding.AddConsumerAccountsBinding;
import app.dialog.ProgressDialogHelper;
import app.model.Account;
import app.model.Attachment;
import app.model.PaymentSettings;
import app.model.Response2;
import app.http4.NetworkStatus;
import app.prefs.VirtualConsumerManager;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.barcode3.PaymentTypeResources;
import app.barcode3.StatusBarColors;
import app.barcode3.ToastMessage;
import app.dialog.MessageDialog;
import billing.account.AddPaymentAccountHandler;
import billing.account.LicenseStatus;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.milafen.paikkuri.R;

/**
 * Lists payment methods the consumer can add. Tapping a row shows the type's license terms, then
 * AddPaymentAccountHandler registers the account and opens AddPaymentMethodActivity, the payment
 * provider's page, for its pending payment. Once the account is added the screen finishes, going
 * to the main screen first in the registration flow.
 */
public class AddConsumerAccountActivity extends AppCompatActivity {

    /**
     * Keys are row views and values are type ids; the map is cleared and refilled on each onStart
     * along with the rows.
     */
    private final HashMap accountViews = new HashMap();
    /**
     * All three launchers are created at construction, since registration has to happen before the
     * activity is STARTED; each one routes its result through a static callback.
     */
    private final ActivityResultLauncher addPaymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> addPaymentResultCallback(this, result));
    private final ActivityResultLauncher termsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> termsResultCallback(this, result));
    private final ActivityResultLauncher loanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> loanResultCallback(this, result));
    private AddConsumerAccountsBinding binding;
    private DialogFragment progressDialog;
    private String selectedAccountId;
    private boolean termsForRegistration = false;
    private boolean addInProgress = false;
    private String[] allowedAccounts = null;
    private boolean firstStart = true;
    /**
     * One handler per activity instance; onProviderResult later resumes its status poll or cancels
     * it.
     */
    private final AddPaymentAccountHandler addHandler = new AddPaymentAccountHandler();
    final ItemFilter accountAddCallback = new ItemFilter() {
        @Override
        public boolean accepts(Response2 response) {
            AddConsumerAccountActivity.this.dismissProgress();
            if (response.isAccepted()) {
                AttachmentParser termsParser = new AttachmentParser();
                ArrayList termsList = termsParser.parseBody(response.getJson());
                if (!termsList.isEmpty()) {
                    Attachment terms = (Attachment) termsList.get(0);
                    Intent intent = new Intent(AddConsumerAccountActivity.this, LoanActivity.class);
                    intent.putExtra("ConsumerFile", terms);
                    intent.putExtra("LicenseKey", String.format("_%1$s_license", AddConsumerAccountActivity.this.selectedAccountId));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AddConsumerAccountActivity.this.loanLauncher.launch(intent);
                } else {
                    AddConsumerAccountActivity.this.addAccount(AddConsumerAccountActivity.this.selectedAccountId);
                }
            } else {
                AddConsumerAccountActivity.this.addAccount(AddConsumerAccountActivity.this.selectedAccountId);
            }
            return true;
        }

        @Override
        public boolean rejects(Response2 response) {
            AddConsumerAccountActivity.this.dismissProgress();
            AddConsumerAccountActivity.this.addInProgress = false;
            return ErrorHandler.handleError(AddConsumerAccountActivity.this.getSupportFragmentManager(), AddConsumerAccountActivity.this, response);
        }
    };

    private void openAddPaymentMethod(String id) {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        // CARD_TYPE carries the selected type id to the provider screen.
        intent.putExtra("CARD_TYPE", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addPaymentLauncher.launch(intent);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public static void addPaymentResultCallback(AddConsumerAccountActivity addConsumerAccountActivity, ActivityResult result) {
        addConsumerAccountActivity.onProviderResult(result);
    }

    public static void loanResultCallback(AddConsumerAccountActivity addConsumerAccountActivity, ActivityResult result) {
        addConsumerAccountActivity.onLoanResult(result);
    }

    public static void termsResultCallback(AddConsumerAccountActivity addConsumerAccountActivity, ActivityResult result) {
        addConsumerAccountActivity.onTermsResult(result);
    }

    /**
     * Progress stays up until onAddStateChanged opens the provider page or reports a failure.
     */
    private void addAccount(String accountId) {
        showProgress();
        addHandler.start(accountId, "0", null, this::onAddStateChanged);
    }

    /**
     * The handler's steps: with the license ready the account is registered, its pending payment
     * opens the provider's page, and success finishes as the provider's OK did.
     */
    private void onAddStateChanged(int state, LicenseStatus status) {
        // State 2 loads the license; 4 opens the provider page and drops progress so that page is
        // not covered; 0x1111 is turned into an OK result; -1 reports the handler's response.
        // Other states are ignored.
        if (state == 2) {
            status.loadLicense();
        } else if (state == 4) {
            openAddPaymentMethod(selectedAccountId);
            dismissProgress();
        } else if (state == 0x1111) {
            onAddPaymentResult(new ActivityResult(RESULT_OK, null));
        } else if (state == -1) {
            onAddFailed(status.getResponse());
        }
    }

    /**
     * The provider's OK polls the payment at once; any other answer cancels the add, and the
     * handler removes the account again.
     */
    private void onProviderResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            showProgress();
            // Progress is shown again while the handler polls after the provider's page returns.
            addHandler.getStatus().resumePoll();
        } else {
            addHandler.cancel();
            onAddFailed(null);
        }
    }

    private void onAddFailed(Response2 response) {
        // ErrorHandler gets the first chance; when it reports the response unhandled, a generic
        // payment-method error dialog is shown instead.
        addInProgress = false;
        dismissProgress();
        if (!ErrorHandler.handleError(getSupportFragmentManager(), this, response)) {
            MessageDialog.show(getSupportFragmentManager(), 0, R.string.error_in_payment_method);
        }
    }

    private void onAddPaymentResult(ActivityResult result) {
        addInProgress = false;
        // A non-OK result leaves the screen open with taps re-enabled. In the registration flow
        // the main screen opens before finishing; otherwise the caller receives RESULT_OK.
        if (result.getResultCode() == RESULT_OK) {
            if (termsForRegistration) {
                openMain();
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private void onTermsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            addAccount(selectedAccountId);
        } else {
            addInProgress = false;
        }
    }

    private void onLoanResult(ActivityResult result) {
        // An accepted license starts the add; a refusal only re-enables taps.
        if (result.getResultCode() == RESULT_OK) {
            addAccount(selectedAccountId);
        } else {
            addInProgress = false;
        }
    }

    void setRowEnabled(View row, boolean isEnabled) {
        // A disabled row does not run its click listener, and its content gets the disabled color.
        row.setEnabled(isEnabled);
        View contentView = row.findViewById(R.id.add_account_contentView);
        contentView.setEnabled(isEnabled);

        if (isEnabled) {
            contentView.setBackgroundColor(ContextCompat.getColor(this, R.color.app_elevation_foreground));

        } else {
            contentView.setBackgroundColor(ContextCompat.getColor(this, R.color.app_disabled_element));
        }
    }

    public void showProgress() {
        // Repeated calls reuse the open dialog, so overlapping steps never stack a second one.
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    public void onAddClick(View view) {
        // Taps on a null view, during an add already in progress, or on a view missing from
        // accountViews are ignored.
        if (view == null) return;
        if (addInProgress) {
            return;
        }
        selectedAccountId = (String) accountViews.get(view);
        if (selectedAccountId == null) return;

        addInProgress = true;
        showProgress();
        // Fetches "<type>.license.html", bypassing the cache; the answer arrives in
        // accountAddCallback.
        MilaFen.getInstance().fetchFile(accountAddCallback, selectedAccountId + ".license.html", "force_skip_cache");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AddConsumerAccountsBinding.inflate(getLayoutInflater());

        firstStart = true;
        allowedAccounts = getIntent().getStringArrayExtra("ALLOWED_ACCOUNTS");

        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            termsForRegistration = extras.getBoolean("termsForRegistration", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; without a network a toast is shown and the screen closes.
        if (!NetworkStatus.isOnline(this)) {
            ToastMessage toast = ToastMessage.getInstance();
            toast.show(this, getString(R.string.no_network_message), -1, 0);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are rebuilt on every start, so accounts added or changed elsewhere show their
        // current state.
        binding.addPaymentMethodLayout.removeAllViews();
        accountViews.clear();
        PaymentSettings merchantInfo = MilaFen.getInstance().getMerchantInfo();
        String[] allowedTypes = merchantInfo.getAllowedMethods();
        // With a virtual consumer the excluded-methods list replaces the allowed one.
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            allowedTypes = merchantInfo.getExcludedMethods();
        }
        ArrayList accounts = new ArrayList<>();
        View accountGroup = null;
        for (String type : allowedTypes) {
            View row = createAccountRow(type);
            if (row != null) {
                boolean isEnabled = isAllowed(type);
                Account account = findAccount(type);
                // An existing account of this type whose number is "0" and which is inactive
                // disables the row; otherwise only the ALLOWED_ACCOUNTS filter decides.
                if ((account != null && account.getAccountNumber().equals("0")) && !account.isActive())
                    isEnabled = false;
                accountViews.put(row, type);
                row.setOnClickListener(this::onAddClick);
                setRowEnabled(row, isEnabled);
                binding.addPaymentMethodLayout.addView(row);
                // Gets one entry per row, null when no account of that type exists, so its size
                // equals the number of rows.
                accounts.add(account);
                accountGroup = row;
            }
        }
        // A single available method is opened right away on first start
        if (firstStart && accounts.size() == 1 && accountGroup.isEnabled()) {
            onAddClick(accountGroup);
        }
        firstStart = false;
    }

    boolean isAllowed(String accType) {
        // Without an ALLOWED_ACCOUNTS extra every type is allowed; otherwise the type must match
        // an entry exactly.
        if (allowedAccounts == null) return true;
        boolean retval = false;
        for (String entry : allowedAccounts) {
            if (accType.equals(entry)) {
                retval = true;
                break;
            }
        }
        return (retval);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Reset even when already null, so the next showProgress creates a fresh dialog.
        progressDialog = null;
    }

    Account findAccount(String accountId) {
        // Returns the first account whose type matches, or null when nothing matches or the
        // session has no account list.
        ArrayList accounts = MilaFen.getInstance().getConsumerSession().getAccounts();
        Account retval = null;
        if (accounts != null) {
            for (Account account : (ArrayList<Account>) accounts) {
                if (accountId.equals(account.getAccountType())) {
                    retval = account;
                    break;
                }
            }
        }
        return (retval);
    }

    View createAccountRow(String accountId) {
        View retval = null;
        // These two types never get a row, so onStart skips them.
        if (accountId.equals("IQ_BONUS") || accountId.equals("MOBILITYBALANCE")) return (retval);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        retval = inflater.inflate(R.layout.account_add_tablerow, binding.addPaymentMethodLayout, false);
        if (retval == null) return null;
        ImageView image = (ImageView) retval.findViewById(R.id.add_account_imageView);
        TextView title = (TextView) retval.findViewById(R.id.add_account_titleView);
        TextView description = (TextView) retval.findViewById(R.id.add_account_descriptionView);
        // The logo is set only when the row layout has an image view.
        if (image != null) {
            image.setImageDrawable(ContextCompat.getDrawable(this, PaymentTypeResources.getInstance().getPaymentLogo(accountId)));
        }
        title.setText(PaymentTypeResources.getInstance().getPaymentName(accountId, this));
        description.setText(PaymentTypeResources.getInstance().getPaymentDescription(accountId, this));
        return (retval);
    }
}
