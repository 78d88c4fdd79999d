/*
 * Runs a change-PIN flow in which an integer stage, held in an activity-scoped ChangePinViewModel,
 * decides what is shown. onCreate picks the first stage from whether a virtual consumer is in use,
 * and onStateChanged then swaps the fragment in R.id.container or shows or dismisses a progress
 * dialog. The fragments share the same view model, so the PIN check results and stage changes they
 * post reach this activity through LiveData observers. A failed PIN check ends in a logout and a
 * restart of AppStartActivity. A completed new PIN returns RESULT_OK and marks the consumer
 * verified.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.barcode3.ImageLoader;
import app.barcode3.KeyboardUtils;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.databinding.EnterPinActivityBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.prefs.VirtualConsumerManager;

import com.squareup.picasso.NetworkPolicy;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.paikkuri.R;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.EnterNewPinFragment;

public class ChangePinActivity extends AppCompatActivity {

    private static final String TAG = "ChangePinActivity";

    private ChangePinViewModel viewModel;
    private EnterPinActivityBinding binding;
    private DialogFragment progressDialog;
    /**
     * When false, back press does not navigate back but cancels the activity with RESULT_CANCELED;
     * only the "EnableBackButton" extra turns it on.
     */
    private boolean enableBackButton = false;

    public ChangePinActivity() {
        super();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before attaching, so resources resolved by this activity
        // come from the LanguageUpdater-wrapped context.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        if(enableBackButton) {
            super.onBackPressed();
        } else {
            setResult(android.app.Activity.RESULT_CANCELED);
            finish();
        }
    }


       @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EnterPinActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        ImageLoader.loadImage(this, binding.backgroundImage,"background_main", NetworkPolicy.OFFLINE);

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(ChangePinViewModel.class);
        // Only a TRUE value opens the new-PIN fragment; the view model posts false on a failed
        // request, and that is ignored here.
        viewModel.getLoading().observe(this, result -> {
            showSetNewPinIfVerified((Boolean)result);
        });
        // Any value other than TRUE, including false after an expired session, leads to the logout
        // dialog.
        viewModel.getPinVerified().observe(this, isVerified -> handlePinVerified((Boolean)isVerified));
        // LiveData redelivers the latest stage to a newly active observer, so after recreation the
        // current stage's fragment or dialog is shown again.
        viewModel.getStage().observe(this, stage -> onStateChanged((Integer)stage));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, back stays disabled and fromAcceptPurchase stays null, which every
            // == Boolean.TRUE check treats as false.
            enableBackButton = extras.getBoolean("EnableBackButton", false);

            boolean fromAcceptPurchase = extras.getBoolean("FromAcceptPurchase", false);
            viewModel.getFromAcceptPurchase().setValue(fromAcceptPurchase);
        }

        // Determine initial stage
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            // Identity comparison works because setValue(boolean) autoboxes through
            // Boolean.valueOf, which returns the shared Boolean.TRUE instance.
            if(viewModel.getFromAcceptPurchase().getValue() == Boolean.TRUE) {
                setResult(android.app.Activity.RESULT_CANCELED);
                finish();
            } else {
                // Show "Enter Old PIN" initially only if virtual consumer is in use and not come from purchase
                viewModel.getStage().setValue(0);
            }
        } else {
            // Otherwise (real consumer), skip that and show password input.
            viewModel.getStage().setValue(1);
        }
    }

    private void handlePinVerified(Boolean okPinVerified) {
        if(okPinVerified == Boolean.TRUE) {
            showSetNewPinFragment();
        } else {
            // Pin was not verified. Show dialog and logout
            showLogoutDialog();
        }
    }

    /**
     * Reached only through the listener set on EnterNewPinFragment; it returns RESULT_OK with an
     * empty intent and sets the consumer as verified before closing.
     */
    private void finishWithSuccess(boolean success) {
        // Send OK result
        setResult(android.app.Activity.RESULT_OK, new Intent());
        MilaFen.getInstance().setConsumerVerified(true);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(this, binding.backgroundImage);
    }

    private void showEnterOldPinFragment() {
        EnterPinFragment fragment = EnterPinFragment.newInstance();
        // The intent extras replace the empty bundle newInstance set, so the fragment sees the
        // same flags as the activity; this is null when the intent had no extras.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "EnterOldPinFragment").commit();
    }

    private void showEnterPasswordFragment() {
        EnterPasswordFragment fragment = EnterPasswordFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "EnterPasswordFragment").commit();
    }

    private void showSetNewPinIfVerified(Boolean setNewPin) {
        if(setNewPin == Boolean.TRUE) {
            showSetNewPinFragment();
        }
    }

    public void showSetNewPinFragment() {
        EnterNewPinFragment fragment = EnterNewPinFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        fragment.setListener((success) -> finishWithSuccess(success));
        // commitNow attaches the fragment synchronously, so it exists in the manager before
        // setLoading is called on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "SetNewPinFragment").commitNow();
        // Shown, the sheet is activated as AppStartActivity activates it: its OK button submits.
        fragment.setLoading(true);
    }

    public void showLogoutDialog() {
        try {
            // The dialog has no title (0), and dismissing it in any way triggers the logout;
            // failures to show it are only logged.
            MessageDialog.show(getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message)
                    .setOnDismissListener((dlg) -> this.onLogoutConfirmed(dlg));
        }
        catch(Exception ex) {
            Log.e(TAG, "Exception "+ ex.getMessage());
        }
    }

    /**
     * Stages 3, 4 and 5 come from the view model (request started, request succeeded, request
     * failed or invalid Google selection); unknown values and null do nothing.
     */
    public void onStateChanged(Integer state) {
        if(state == null) {
            return;
        }
        switch(state.intValue()) {
            case 0:
                // Entering for fragment for entering old pin
                showEnterOldPinFragment();
                break;
            case 1:
                dismissProgressDialog();
                showEnterPasswordFragment();
                break;
            case 2:
                dismissProgressDialog();
                showSetNewPinFragment();
                break;
            case 3:
               // Showing is idempotent, so repeated stage 3 values create one dialog.
               showProgressDialog();
                break;
            case 4:
                dismissProgressDialog();
                showSetNewPinFragment();
                break;
            case 5:
                dismissProgressDialog();
                // Outside the purchase flow, stage 5 leaves the password fragment in place, where
                // the view model's error message is displayed.
                restartAppIfFromPurchase();
                break;
        }
    }

    private void showProgressDialog() {
        // Guard against multiple instances
        if(progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    private void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared unconditionally so the next stage 3 creates a fresh dialog.
        progressDialog = null;
    }


    private synchronized void restartAppFlow() {
        // Next stage 7 is handed to AppStartActivity in a cleared task; this activity itself is
        // closed by the logout callbacks, not here.
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private synchronized void restartAppAfterOtpRotten() {
        // Passes stage 13 and the consumerOTPRotten flag, then also shows the new-PIN fragment in
        // this activity.
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("consumerOTPRotten", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        showSetNewPinFragment();
    }

    public void restartAppIfFromPurchase() {
        if(viewModel.getFromAcceptPurchase().getValue() == Boolean.TRUE) {
            restartAppAfterOtpRotten();
        }
    }

    private void onLogoutConfirmed(DialogInterface dialog) {
        try {
            // The restart is started before the logout call; a virtual consumer uses
            // logoutWithCallback, otherwise logoutIfPossible, and both callbacks finish this
            // activity.
            restartAppFlow();
            if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                MilaFen.getInstance().logoutWithCallback(this::closeActivity);
            } else {
                MilaFen.getInstance().logoutIfPossible(this::closeActivityOnError);
            }
        }
        catch(Exception ex) {
            Log.e(TAG, "Exception "+ ex.getMessage());
        }
    }

    /**
     * Both close callbacks just finish and return true.
     */
    private boolean closeActivity() {
        finish();
        return true;
    }

    private boolean closeActivityOnError() {
        finish();
        return true;
    }

}
