/*
 * Collects the email and password for registration, validates them, and passes them on through an
 * activity-scoped view model. The email is checked by a validator chain that tests the address
 * format and that the field is not empty; the password is checked by a separate field validator.
 * The email and password fields of this class change only when a check passes, and on Next both
 * are written into the view model before the submit listener is called. Saved values are read from
 * the view model in onCreate and put back into the new view once in onStart. The keyboard is shown
 * on resume and hidden on pause. onAttach must create requiredValidator before onCreateView runs
 * setupValidators, because the chain takes that instance.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.RegistrationEmailBinding;
import app.barcode3.KeyboardUtils;
import app.validation.EmptyFieldValidator;
import app.validation.FieldValidator;
import app.validation.InvalidEmailValidator;
import app.validation.ValidatorChain;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.paikkuri.R;

/**
 * Represents the fragment where the user is filling their email and password information.
 * The data is passed to #RegistrationActivity application. On resume, it attempts to find keyboard
 * to display.
 * On selection of "Next" button, it simple sends email and password to the RegistrationActivity.
 */
public class RegisterLoginFragment extends PageFragment {

    /**
     * Replaced on each onCreateView, so every view lookup below refers to the current view.
     */
    private RegistrationEmailBinding binding;

    /**
     * The Email_input view
     */
    private EditText emailField;
    /**
     * The Password_input view
     */
    private EditText passwordField;

    /**
     * The email form entry
     */
    private String email = "";
    /**
     * The password form entry
     */
    private String password = "";

    /**
     * Email validator, checks if email field is not empty and that the entered value is valid.
     */
    private InvalidEmailValidator emailValidator;
    /**
     * Password validator
     */
    private FieldValidator passwordValidator;
    /**
     * To check clicking on "Done" key on keyboard doesn't finish the registration process if the
     * field is empty.
     */
    private EmptyFieldValidator requiredValidator;
    /**
     * Validator chain
     */
    private ValidatorChain validatorChain;

    /**
     * Set by the host through setActivityHolder; the activity passes an ActivityHolder wrapping
     * itself.
     */
    protected RegistrationCallback activityHolder;

    /**
     * Set by the host before the page is used; submitIfValid calls it without a null check.
     */
    private SubmitListener submitListener;

    /**
     * Obtained from the activity, so the values saved here are the ones RegistrationActivity
     * reads.
     */
    private RegistrationViewModel viewModel;

    /**
     * Whether the saved values have been put into the fields of the current view.
     */
    private boolean fieldsRestored;

    /**
     * Validate password field.
     *
     * @return true if everything is correct; otherwise false.
     */
    private boolean validatePasswordField() {
        // Validation receives the wrapper from the binding, but the saved text is read from
        // passwordField, which onCreateView sets from that same wrapper.
        if (binding.edRegistrationPassword != null) {
            if (binding.edRegistrationPassword.getEditText() != null &&
                passwordValidator.validate(binding.edRegistrationPassword)) {
                // The saved password changes only on a passing check, so a failed check keeps the
                // last valid value.
                password = passwordField.getText().toString();
                return true;
            }
        }
        // Reached when the wrapper or its EditText is missing, or when the validator rejects the
        // input.
        return false;
    }

    private void setupValidators() {
        // The null checks keep validators from earlier views, so a recreated view does not build a
        // second chain.
        if (emailValidator == null) {
            emailValidator = new InvalidEmailValidator(getResources().getString(R.string.text_validator_invalid_email));
            validatorChain = new ValidatorChain();
            // The format check is added before the empty-field check, and the chain validates them
            // in that order.
            validatorChain.add(emailValidator);
            validatorChain.add(requiredValidator);
        }
        if (passwordValidator == null) {
            // Built from the fragment's resources, which need the fragment to be attached.
            passwordValidator = new FieldValidator(getResources());
        }
        // onCreateView hides this view just before calling this method, so the email section
        // appears only after the validators exist.
        binding.emailView.setVisibility(View.VISIBLE);
    }

    /**
     * Saving comes before onSubmit so the next page or the activity reads the values that just
     * passed validation.
     */
    private void submitIfValid() {
        if (validateAllFields()) {
            saveFormState();
            submitListener.onSubmit();
        }
    }

    /**
     * Opens the help screen on the registration topic; the icon handler below does the same.
     */
    private void onHelpClick(View v) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    private void onHelpIconClick(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    /**
     * For the IME Done action, the email handler hides the keyboard, validates the field and
     * returns true to consume the event; any other action returns false so the default handling
     * runs.
     */
    private boolean onEmailEditorAction(TextView ignoredTextView, int actionId, KeyEvent ignoredEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getActivity(), emailField);
            validateEmailField();
            return true;
        }
        return false;
    }

    private boolean onEmailKey(View ignoredView, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP means one Enter press validates once, not once for the down
        // event and again for the up event.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            validateEmailField();
            return true;
        }
        return false;
    }

    private boolean onPasswordEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Like the email handler, but the keyboard is hidden relative to the password wrapper.
            KeyboardUtils.hideKeyboard(getActivity(), binding.edRegistrationPassword);
            validatePasswordField();
            return true;
        }
        return false;
    }

    private boolean onPasswordKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            validatePasswordField();
            return true;
        }
        return false;
    }

    private void onNextClick(View view) {
        submitIfValid();
    }

    /**
     * Does nothing if the view has no email field or the value is null or empty, so text already
     * in the field is kept.
     */
    private void restoreEmail(String email) {
        if (emailField == null) return;
        if (email != null && !email.isEmpty()) {
            emailField.setText(email);
        }
    }

    /**
     * Focus goes to the first field still needing input: with an empty email field the email gets
     * focus, otherwise the password does. For example, an email restored in onStart sends focus to
     * the password field.
     */
    private void showKeyboardForField() {
        Resources r = getResources();
        int i = r.getConfiguration().keyboard;
        // The keyboard is shown only when the configuration's keyboard value equals 1; for any
        // other value nothing is focused.
        if (i == 1) {
            if (emailField.getText().toString().isEmpty()) {
                emailField.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), emailField);
            } else {
                passwordField.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), passwordField);
            }
        }
    }

    private void restorePassword(String password) {
        if (passwordField == null) return;
        if (password != null && !password.isEmpty()) {
            passwordField.setText(password);
        }
    }

    private void saveFormState() {
        // Stores the last validated values, not the raw text, so unvalidated edits are not saved.
        viewModel.getEmail().setValue(email);
        viewModel.getPassword().setValue(password);
    }

    /**
     * Validate email field.
     *
     * @return true if everything is correct; otherwise false.
     */
    private boolean validateEmailField() {
        // Without the wrapper or its EditText, the email counts as invalid.
        if (binding.edRegistrationEmail == null || binding.edRegistrationEmail.getEditText() == null) {
            return false;
        }
        EditText et = binding.edRegistrationEmail.getEditText();
        // The chain is given the wrapper, not the EditText; the text is read only after every
        // validator in the chain passes.
        if (validatorChain.validate(binding.edRegistrationEmail)) {
            email = et.getText().toString();
            return true;
        }
        return false;
    }

    /**
     * Validate all fields.
     *
     * @return true if everything is correct; otherwise false.
     */
    private boolean validateAllFields() {
        // Both checks run before being combined so that each field shows its own error, even when
        // the email already fails.
        boolean email = validateEmailField();
        boolean password = validatePasswordField();
        return email && password;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here because setupValidators, called from onCreateView, adds this instance to
        // the chain.
        requiredValidator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The activity scope makes this the same view model instance that RegistrationActivity
            // observes.
            viewModel = new ViewModelProvider(getActivity()).get(RegistrationViewModel.class);
        }
        // Only non-empty saved values replace the empty defaults, so an empty saved value cannot
        // clear an entry.
        String e = (String) viewModel.getEmail().getValue();
        if (e != null && !e.isEmpty()) {
            email = e;
        }
        String pw = (String) viewModel.getPassword().getValue();
        if (pw != null && !pw.isEmpty()) {
            password = pw;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RegistrationEmailBinding.inflate(inflater, container, false);
        // Reset for each new view so that onStart fills the new fields once.
        fieldsRestored = false;
        RelativeLayout view = binding.getRoot();
        String title = getResources().getString(R.string.registration_p_email_title);
                // Publishes this page's title through the shared view model.
                viewModel.getNotice().setValue(title);
        binding.emailView.setVisibility(View.GONE);
        binding.registrationEmailGdpr.setVisibility(View.VISIBLE);
        setupValidators();
        // The help button and help image may be absent, so their listeners are attached only when
        // present.
        if (binding.appBar.helpButton != null) {
            binding.appBar.helpButton.setVisibility(View.VISIBLE);
            binding.appBar.helpButton.setOnClickListener(this::onHelpClick);
            binding.appBar.helpButton.setContentDescription(getString(R.string.accessibility_help_registration));
        }
        if (binding.helpImage != null) {
            binding.helpImage.setOnClickListener(this::onHelpIconClick);
        }
        // emailField stays null when the layout has no EditText in the wrapper; restoreEmail
        // allows for this.
        if (binding.edRegistrationEmail.getEditText() != null) {
            emailField = binding.edRegistrationEmail.getEditText();
            emailField.setOnEditorActionListener(this::onEmailEditorAction);
            emailField.setOnKeyListener(this::onEmailKey);
        }
        if (binding.edRegistrationPassword != null && binding.edRegistrationPassword.getEditText() != null) {
            passwordField = binding.edRegistrationPassword.getEditText();
            passwordField.setOnEditorActionListener(this::onPasswordEditorAction);
            passwordField.setOnKeyListener(this::onPasswordKey);
        }
        binding.btnNext.setText(R.string.registration_btn_next);
        // Next validates both fields and submits only if both pass.
        binding.btnNext.setOnClickListener(this::onNextClick);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the page loses the foreground, using the password wrapper as the
        // anchor.
        KeyboardUtils.hideKeyboard(getActivity(), binding.edRegistrationPassword);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page focuses the first field still needing
        // input.
        showKeyboardForField();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the saved values into the fields once per created view. The restore methods
        // also skip empty values and missing fields.
        if (!fieldsRestored && !email.isEmpty()) {
            restoreEmail(email);
        }
        if (!fieldsRestored && !password.isEmpty()) {
            restorePassword(password);
        }
        // Set even when nothing was restored, so a later onStart on the same view does not
        // overwrite the user's edits.
        fieldsRestored = true;
    }

    /**
     * Only stores the holder; it does not attach the fragment.
     */
    void setActivityHolder(RegistrationCallback holder) {
        this.activityHolder = holder;
    }

    /**
     * Sets submit listener.
     *
     * @param listener the listener
     */
    public void setSubmitListener(SubmitListener listener) {
        // Called by the host with the action for a successful Next; it is not copied or checked.
        submitListener = listener;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Same setup as the Context overload, so the validator exists whichever attach callback
        // runs.
        requiredValidator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    /**
     * Reference holder providing common interface for accessing the parent activity.
     */
    interface RegistrationCallback {}

    /**
     * Responder when the login form is released.
     */
    public interface SubmitListener {
        /**
         * Called only after both fields pass validation and their values are saved to the view
         * model.
         */
        void onSubmit();
    }

}
