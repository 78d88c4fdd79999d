/*
 * Lets a user request a password reset by email. onCreate prefills the address from the "email"
 * extra, the OK button runs the validator chain, and requestPasswordReset hides the form, shows a
 * spinner and sends the address through MilaFen with a callback from createResponseCallback. The
 * callback replaces the form with a result message and turns the cancel button into an OK button.
 * The "goto_login" extra decides what that button does: it either opens AppStartActivity for login
 * or returns RESULT_OK with the submitted address to the caller.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.callback.ItemFilter;
import app.databinding.LostPasswordBinding;
import app.model.Response2;

import com.squareup.picasso.NetworkPolicy;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.paikkuri.R;

import app.validation.EmptyFieldValidator;
import app.validation.InvalidEmailValidator;
import app.validation.ValidatorChain;

import app.barcode3.ErrorHandler;
import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

public class LostPasswordActivity extends AppCompatActivity {

    private LostPasswordBinding binding;
    private String email = "";
    /**
     * Read from the "goto_login" extra. When true, the submit button reads as relogin, the email
     * field is locked, and the done button opens the login flow instead of returning a result.
     */
    private Boolean gotoLogin = false;
    /**
     * Holds the address that was actually sent, which can differ from the prefilled email if the
     * user edited it; the done handler returns this value.
     */
    private String submittedEmail = "";
    private ValidatorChain validator;

    /**
     * Switches the screen to a result state: it shows the message, relabels cancel as OK, and
     * hides submit, the email field and the description, so the form cannot be submitted again
     * from this view.
     */
    private void showMessage(String message) {
        showStatusText(message);
        binding.cancelButton.setText(R.string.dlg_common_button_ok);
        binding.cancelButton.setVisibility(View.VISIBLE);
        binding.okButton.setVisibility(View.GONE);
        binding.emailInput.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);
    }

    /**
     * Builds a new callback for each request. accepts handles success itself and passes any
     * non-accepted response to rejects, so both paths hide the spinner and end in showMessage.
     */
    private ItemFilter createResponseCallback() {
        return new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {

                binding.spinner.progressSpinner.setVisibility(View.GONE);

                if (response.isAccepted()) {
                    // this is the success case
                    String successMessage = getResources().getString(R.string.lost_password_dlg_success_message);
                    showMessage(successMessage);
                     /* update button click handlers */
                    binding.cancelButton.setOnClickListener(view -> onDoneClick(view));
                    return true;
                }

                return rejects(response);
            }
            // finish runs on both branches; with gotoLogin the login screen is started first, so
            // this activity closes behind it.
            private void onDoneClick(View view){
                if (gotoLogin) {
                    startAppStartWithLogin();
                } else {
                    // return success for password reset
                    Intent intent = new Intent();
                    intent.putExtra("email", submittedEmail);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public boolean rejects(Response2 response) {
                binding.spinner.progressSpinner.setVisibility(View.GONE);

                String message;
                int errCode = response.getErrorCode();

                // Error code 5 shows the account-not-found text and code 1 the bad-connection
                // text; any other code goes to ErrorHandler and then also shows the generic
                // failure text.
                if(errCode == 5) {
                    message = getResources().getString(R.string.dlg_account_not_found_message);
                    showMessage(message);
                } else if(errCode == 1) {
                    message = getResources().getString(R.string.dlg_bad_connection_message);
                    showMessage(message);
                } else {
                    ErrorHandler.handleError(getSupportFragmentManager(), LostPasswordActivity.this, response);
                    message = getResources().getString(R.string.lost_password_dlg_failed_message);
                    showMessage(message);
                }
                // Always true, so the response counts as handled whichever message was shown.
                return true; // done with handling
            }
        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LostPasswordBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        // setup the validator
        validator = new ValidatorChain();
        // The invalid-email check is added to the chain before the empty-field check.
        validator.add(new InvalidEmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validator.add(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        //Initing picasso library
        ImageLoader.initPicasso(this);

        //Loading background image
        String backgroundName = "background_login";
        // The background is loaded with Picasso's offline network policy, so it comes from the
        // cache rather than the network.
        ImageLoader.loadImage(this, binding.backgroundImage, backgroundName, NetworkPolicy.OFFLINE);

        binding.spinner.progressSpinner.setVisibility(View.GONE);
        binding.messageText.setVisibility(View.GONE);

        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.okButton.setOnClickListener(this::onSubmitClick);

        // getExtras returns null when the intent has no extras; the resulting exception is
        // swallowed, leaving email empty and gotoLogin false.
        try {
            email = getIntent().getExtras().getString("email", "");
            gotoLogin = getIntent().getExtras().getBoolean("goto_login", false);
        } catch (Exception error) {
            // ignore
        }

        if (binding.emailInput.getEditText() != null) {
            binding.emailInput.getEditText().setText(email);
        }

        if (gotoLogin) {
            binding.okButton.setText(R.string.relogin);
            binding.emailInput.setEnabled(false);
        }
    }

    @Override protected void onDestroy() { super.onDestroy(); }

    @Override public void onPause() { super.onPause(); }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onStop() { super.onStop(); }

    /**
     * Passes stage value 13 and the loginLostPasswordUsed flag to AppStartActivity as given. This
     * activity is not finished here; onDoneClick does that.
     */
    public synchronized void startAppStartWithLogin() {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("loginLostPasswordUsed", true);
        startActivity(intent);
    }

    public void cancelAndGoBack() {
        // The result is set before the default back handling finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public void validateAndSubmit() {
        // Nothing is sent unless the whole chain passes. The field's edit text must also exist;
        // otherwise the click does nothing.
        if (validator.validate(binding.emailInput)) {
            Editable editable;
            String input = null;

            if (binding.emailInput.getEditText() != null) {
                editable = binding.emailInput.getEditText().getText();
                input = editable.toString();
                requestPasswordReset(input);
            }
        }
    }

    /**
     * Hides every control, cancel included, while the request runs, so the user cannot back out
     * mid-request; the callback brings a button back through showMessage.
     */
    private void requestPasswordReset(String email) {
        binding.spinner.progressSpinner.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.GONE);
        binding.okButton.setVisibility(View.GONE);
        binding.emailInput.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);
        String loadingMessage = getResources().getString(R.string.app_loading);
        showStatusText(loadingMessage);

        // Stored before the request so the callback can return the exact address that was sent.
        submittedEmail = email;
        MilaFen.getInstance().requestPasswordReset(createResponseCallback(), email, null);
    }

    private void showStatusText(String message){
        binding.messageText.setText(message);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    private void onCancelClick(View view) {
        cancelAndGoBack();
    }

    private void onSubmitClick(View view) {
        validateAndSubmit();
    }
}
