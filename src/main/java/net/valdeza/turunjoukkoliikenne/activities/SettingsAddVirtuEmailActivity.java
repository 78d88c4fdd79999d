/*
 * Lets the user enter an email address for the virtual consumer account and choose whether
 * receipts are sent to it. A ValidatorChain built in onCreate checks the input. The keyboard
 * action only validates the field and unlocks the receipt switch, while the send button, or
 * backing out with changed text, opens a yes/cancel dialog whose positive answer calls saveEmail.
 * saveEmail and the receipt switch each start an asynchronous consumer-session request behind a
 * shared progress dialog, which the response handler dismisses. onResume copies the stored email
 * and receipt state into the views, and a successful email save broadcasts RELOAD_PERILLE and
 * finishes the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.MilaFen;
import config.FeatureFlags;
import app.databinding.AddVirtuEmailBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.barcode3.ErrorHandler;
import app.barcode3.KeyboardUtils;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

import java.util.HashMap;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.validation.EmptyFieldValidator;
import app.validation.InvalidEmailValidator;
import app.validation.ValidatorChain;

public class SettingsAddVirtuEmailActivity extends AppCompatActivity {
    private AddVirtuEmailBinding binding;
    /**
     * Built in onCreate; most handlers check it for null before validating the input field.
     */
    private ValidatorChain validators;
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * Non-null while a progress dialog is showing, so showProgressDialog reuses it instead of
     * stacking a second one; hideProgressDialog sets it back to null.
     */
    private DialogFragment progressDialog = null;
    /**
     * The email last loaded from or saved to the consumer session, compared with the field text to
     * detect unsaved changes; it may be null when the session has no email setting.
     */
    private String savedEmail = "";
    /**
     * True from sending a receipt request until its response arrives; switch changes made in that
     * window send nothing.
     */
    private boolean requestInFlight = false;
    /**
     * Set when the keyboard action finds valid input; together with saveConfirmed it lets
     * onBackPressed leave without prompting.
     */
    private boolean emailSubmitted = false;
    /**
     * Set when the send dialog is confirmed with valid input, even when no save was needed because
     * the text matched savedEmail.
     */
    private boolean saveConfirmed = false;

    /**
     * Kept as one instance so it can be detached and reattached around setChecked calls made by
     * code.
     */
    private final CompoundButton.OnCheckedChangeListener receiptSwitchListener =
            (buttonView, isChecked) -> onReceiptSwitchChanged(buttonView, isChecked);

    private void onReceiptSwitchChanged(CompoundButton buttonView, boolean newState) {
        setReceiptState(newState);
    }

    /**
     * Negative leaves without saving. Positive saves only if the field still validates; otherwise
     * the dialog closes and the user stays on this screen.
     */
    private void onBackDialogResult(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            super.onBackPressed();
        } else if (which == DialogInterface.BUTTON_POSITIVE
                && validators != null && validators.validate(binding.addVirtuEmailInput)
                && binding.addVirtuEmailInput.getEditText() != null) {
            saveEmail(binding.addVirtuEmailInput.getEditText().getText().toString());
        }
    }

    private void onSendDialogResult(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && validators != null && validators.validate(binding.addVirtuEmailInput)) {
            EditText editText = binding.addVirtuEmailInput.getEditText();
            if (editText != null && (savedEmail == null || !savedEmail.equals(editText.getText().toString()))) {
                saveEmail(editText.getText().toString());
            }
            saveConfirmed = true;
        }
    }

    /**
     * Tapping the row flips the switch, which fires receiptSwitchListener and so sends the new
     * state.
     */
    private void onReceiptRowClicked(View view) {
        binding.sendReceiptSwitch.setChecked(!binding.sendReceiptSwitch.isChecked());
    }

    /**
     * The in-flight flag and progress dialog are cleared before acceptance is checked, so a
     * rejected response also unlocks the switch. The switch is reset to the stored state on either
     * response.
     */
    private boolean onReceiptStateResponse(boolean savedReceiptState, Context context, Response2 response) {
        requestInFlight = false;
        hideProgressDialog();
        if (!response.isAccepted()) {
            ErrorHandler.handleError(getSupportFragmentManager(), this, response);
            binding.sendReceiptSwitch.setOnCheckedChangeListener(null);
            binding.sendReceiptSwitch.setChecked(MilaFen.getInstance().getConsumerSession().isReceiptRequested());
            binding.sendReceiptSwitch.setOnCheckedChangeListener(receiptSwitchListener);
            return false;
        }
        JSONObject result = response.getJson();
        // The switch position is read back from the stored consumer JSON rather than taken from
        // the request, so it shows what the response carried.
        MilaFen.getInstance().getConsumerSession().saveConsumerJson(result);
        boolean newState = MilaFen.getInstance().getConsumerSession().isReceiptRequested();
        // detach the listener so that showing the stored state sends no new request
        binding.sendReceiptSwitch.setOnCheckedChangeListener(null);
        StringBuilder sb = new StringBuilder();
        sb.append("sendReceipt: ");
        sb.append(newState);
        binding.sendReceiptSwitch.setChecked(newState);
        binding.sendReceiptSwitch.setOnCheckedChangeListener(receiptSwitchListener);
        // Broadcasts only on a real change: e.g. false before the request and true after sends
        // RELOAD_PERILLE, while false before and false after sends nothing.
        if (newState != savedReceiptState) {
            Intent intent = new Intent("RELOAD_PERILLE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        return false;
    }

    /**
     * A change made while a request is pending is dropped. The switch keeps the user's position
     * until the response resets it.
     */
    private void sendReceiptState(String newReceiptState) {
        if (requestInFlight) {
            return;
        }
        showProgressDialog();
        requestInFlight = true;
        // Captured before the request so the response handler can tell whether the stored state
        // changed.
        boolean savedReceiptState = MilaFen.getInstance().getConsumerSession().isReceiptRequested();
        final Context context = this;
        // The state travels as the string form of the boolean, "true" or "false", under the
        // consumer_bool_receipt key.
        MilaFen.getInstance().getConsumerSession().setConsumerValue(
                "consumer_bool_receipt",
                newReceiptState,
                response -> onReceiptStateResponse(savedReceiptState, context, response)
        );
    }

    /**
     * Reached through the switch listener, so it runs both for taps and for code-driven setChecked
     * calls that change the switch, such as those in onEmailSaved and onResume.
     */
    private void setReceiptState(boolean value) {
        StringBuilder sb = new StringBuilder();
        sb.append("setReceiptState: ");
        sb.append(value);
        sendReceiptState(String.valueOf(value));
    }

    /**
     * Sends the address as a one-entry dictionary under the key email with the force_skip_cache
     * option; the response goes to onEmailSaved.
     */
    private void saveEmail(String email) {
        showProgressDialog();
        HashMap settings = new HashMap<>();
        settings.put("email", email);
        final Context context = this;
        MilaFen.getInstance().getConsumerSession().setConsumerDict(response -> onEmailSaved(context, response), settings, "force_skip_cache");
    }

    private TextView.OnEditorActionListener createEditorActionListener() {
        return (v, actionId, event) -> onEditorAction(v, actionId, event);
    }

    /**
     * A null response shows nothing.
     */
    private synchronized void showErrorDialog(Response2 response) {
        if (response != null) {
            ErrorHandler.handleError(getSupportFragmentManager(), this, response);
        }
    }

    /**
     * Status code 1 counts as success here; any other code shows the error dialog and the screen
     * stays open.
     */
    private boolean onEmailSaved(Context context, Response2 response) {
        hideProgressDialog();
        if (response.getStatusCode() == 1) {
            // On success savedEmail takes the field text, the receipt controls are enabled, other
            // screens get RELOAD_PERILLE and the activity finishes.
            if (validators != null) {
                MilaFen.getInstance().setVirtualEmailAdded(true);
                if (binding.addVirtuEmailInput.getEditText() != null)
                    savedEmail = binding.addVirtuEmailInput.getEditText().getText().toString();
                binding.sendReceiptLayout.setEnabled(true);
                binding.sendReceiptSwitch.setEnabled(true);
                // If the switch was off, this setChecked fires receiptSwitchListener and so sends
                // a receipt-on request before finish.
                binding.sendReceiptSwitch.setChecked(true);
                Intent intent = new Intent("RELOAD_PERILLE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                finish();
            }
            return true;
        }
        showErrorDialog(response);
        return true;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Next or the release of an Enter key count as submitting; any other action returns
        // false and is left to the editor.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
            // The receipt controls are locked first and unlocked only if validation passes, so
            // invalid input leaves them disabled.
            binding.sendReceiptSwitch.setEnabled(false);
            binding.sendReceiptLayout.setEnabled(false);
            if (validators != null && validators.validate(binding.addVirtuEmailInput)) {
                emailSubmitted = true;
                binding.sendReceiptSwitch.setEnabled(true);
                binding.sendReceiptLayout.setClickable(true);
                KeyboardUtils.hideKeyboard(this, binding.addVirtuEmailInput);
            }
            return true;
        }
        return false;
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUpdater before the activity uses it, so resources
        // are looked up through the wrapped context.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        // A missing EditText is treated as empty text.
        String currentEmail = binding.addVirtuEmailInput.getEditText() != null
                ? binding.addVirtuEmailInput.getEditText().getText().toString()
                : "";
        if ((!emailSubmitted || !saveConfirmed)
                && (savedEmail == null || !savedEmail.equals(currentEmail))) {
            // Invalid or empty text is dropped by leaving without a prompt.
            if (validators.validate(binding.addVirtuEmailInput)) {
                try {
                    MessageDialog.showWithButtons(
                            getSupportFragmentManager(),
                            R.string.settings_do_you_want_to_save_changes,
                            0,
                            R.string.dlg_common_button_yes,
                            R.string.dlg_common_button_cancel,
                            (dialog, which) -> onBackDialogResult(dialog, which)
                    );
                } catch (Exception ex) {
                    // If the dialog cannot be shown, the error is logged and the back press is
                    // consumed, so the user stays here.
                    Log.e("SettingsAddEmailAct", "Exception " + ex.getMessage());
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void onClickSendVirtuEmail(View view) {
        // Does nothing when validation fails; the save itself happens only through
        // onSendDialogResult.
        if (validators != null && validators.validate(binding.addVirtuEmailInput)) {
            try {
                MessageDialog.showWithButtons(
                        getSupportFragmentManager(),
                        0,
                        R.string.settings_do_you_want_to_save_changes,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        (dialog, which) -> onSendDialogResult(dialog, which)
                );
            } catch (Exception ex) {
                Log.e("SettingsAddEmailAct", "Exception " + ex.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddVirtuEmailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        // The logo is shown only when the feature flag is on.
        if (!FeatureFlags.getInstance().isEnabled("SHOW_MILAFEN_LOGO_IN_SETTINGS"))
            binding.logoView.setVisibility(View.GONE);
        // The listener is attached before onResume loads the stored state, so that setChecked call
        // fires it if it changes the switch.
        binding.sendReceiptSwitch.setOnCheckedChangeListener(receiptSwitchListener);
        // The chain holds a format check and an empty-field check, each with its own message from
        // resources.
        validators = new ValidatorChain();
        validators.add(new InvalidEmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validators.add(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));
        binding.sendReceiptLayout.setOnClickListener(view -> onReceiptRowClicked(view));
        // Created here but attached to the EditText only in onResume.
        editorActionListener = createEditorActionListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EditText editText = binding.addVirtuEmailInput.getEditText();
        // Session values are loaded only while a virtual consumer is in use; otherwise the field
        // keeps its current text.
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            savedEmail = MilaFen.getInstance().getConsumerSession().getSetting("email");
            boolean savedReceiptState = MilaFen.getInstance().getConsumerSession().isReceiptRequested();
            StringBuilder sb = new StringBuilder();
            sb.append("sendReceipt: ");
            sb.append(savedReceiptState);
            binding.sendReceiptSwitch.setChecked(savedReceiptState);
            if (savedEmail != null && !savedEmail.isEmpty() && editText != null) {
                editText.setText(savedEmail);
            } else {
                editText.setText("");
            }
        }
        // An empty field disables the receipt switch and makes its row unclickable, e.g. no stored
        // email keeps both locked until text is present on a later resume or a valid submit.
        if (editText != null && editText.getText().length() <= 0) {
            binding.sendReceiptSwitch.setEnabled(false);
            binding.sendReceiptLayout.setClickable(false);
        } else {
            binding.sendReceiptSwitch.setEnabled(true);
            binding.sendReceiptLayout.setClickable(true);
        }
        if (editText != null) {
            editText.setOnEditorActionListener(editorActionListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * With no dialog showing it only resets the field, so response handlers can call it on every
     * path.
     */
    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }
}
