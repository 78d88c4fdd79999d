/*
 * Runs the email-and-password login sheet of the app-start flow. The login button or Enter in the
 * password field calls attemptLogin, which validates both fields and publishes the credentials to
 * the activity-scoped AppStartViewModel. It then loads an asset properties file keyed by the login
 * id; if one is found, applyConfig configures the MilaFen shop and fetches server info, and
 * handleLoginResult either navigates on or shows an error. Screen changes are requested by posting
 * integer values to the view model's navigation LiveData. onAttach must supply the view model and
 * onCreateView must bind the views before setLoading does anything.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.content.ContextCompat;

import app.ui.Selection;
import app.ui.SheetFragment;
import app.databinding.LoginFragmentBinding;
import app.dialog.MessageDialog;
import app.barcode3.ErrorHandler;
import app.barcode3.AssetsPropertyReader;
import app.barcode3.FormatUtils;
import app.barcode3.KeyboardUtils;
import app.barcode3.EnterKeyListener;
import config.FeatureFlags;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.MilaFen;
import app.validation.EmptyFieldValidator;
import app.validation.FieldValidator;
import app.validation.InvalidEmailValidator;
import app.validation.ValidatorChain;

import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.paikkuri.R;

import java.util.ArrayList;
import java.util.Properties;

public class LoginFragment extends SheetFragment {

    /**
     * Assigned in onAttach only when an activity is present, which is why refresh checks it for
     * null.
     */
    private AppStartViewModel viewModel;
    private LoginFragmentBinding binding;
    private FieldValidator passwordValidator;
    private ValidatorChain usernameValidator;
    private EditText usernameField;
    private EditText passwordField;
    private ImageView logoView;
    /**
     * Starts empty and is filled in onCreateView, first from the consumer identity and then
     * possibly from a property file's "filename" key; it is read only to look up the region's
     * country name.
     */
    private String filename = "";
    /**
     * Gates setLoading: it is set true as the last step of onCreateView and false in onDestroy, so
     * setLoading does nothing while the bound fields are unset.
     */
    private boolean viewCreated = false;

    /**
     * Listens on the logo itself. In OnLayoutChangeListener order, i5 and i7 are the old top and
     * old bottom, so i7 - i5 is the previous height. For example, a logo that goes from 400 px to
     * 250 px is hidden.
     */
    private void hideLogoOnShrink(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (view.getHeight() < (i7 - i5)) {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Listens on rootView2 and restores the logo when that view grows, for example from 900 px to
     * 1600 px; once hidden, the logo is brought back only by this listener.
     */
    private void showLogoOnExpand(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (view.getHeight() > (i7 - i5)) {
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the help screen on the "login" topic; FLAG_ACTIVITY_CLEAR_TASK clears the existing
     * task when the help activity starts.
     */
    private void openHelp(View view) {
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "login");
        startActivity(helpIntent);
    }

    /**
     * Builds the same intent as openHelp and is bound to the milafenHelp view.
     */
    private void openHelpTopic(View view) {
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "login");
        startActivity(helpIntent);
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("name","login");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button is disabled before validation so repeated taps cannot submit twice. It is
     * re-enabled here when validation fails, by handleLoginResult when the server refuses, and by
     * setLoading when the sheet is shown. Because && short-circuits, the password is validated only after the username passes.
     */
    private synchronized void attemptLogin(View ignoredV)
    {
        binding.btnLogin.setEnabled(false);
        if(usernameValidator.validate(binding.edLoginInput) &&
                passwordValidator.validate(binding.edPasswordInput))
        {
            // The empty defaults keep a missing EditText from causing a null dereference; the
            // value then reaches Selection and the asset lookup as an empty string.
            String loginId = "";
            String loginPw = "";
            if(usernameField != null) {
                loginId = usernameField.getText().toString();
            }
            if(passwordField != null) {
                loginPw = passwordField.getText().toString();
            }
            Selection selection = Selection.create(loginId, loginPw, 1);
            // The credentials are published before the config lookup, so observers of getLoginInfo
            // receive them whether or not a properties file is found.
            viewModel.getLoginInfo().setValue(selection);

            Context ctx = getContext();
            if (ctx != null) {
                // The entered login id is used as the key for the asset properties lookup. A null
                // result skips the server call entirely and navigates through returnToSelection,
                // leaving the button disabled until setLoading runs.
                Properties properties = AssetsPropertyReader.getInstance().loadPropertiesFile(ctx.getAssets(), loginId);
                if (properties != null) {
                    applyConfig(properties);
                } else {
                    // The returnToSelection() method also hides the keyboard
                    returnToSelection();
                }
            }
        }
        else{
            binding.btnLogin.setEnabled(true);
        }
    }

    private void applyConfig(Properties properties) {

        // Reads the api_url, shop_id and shop_password keys and initialises the shop before
        // starting the fetch. The fetch result comes back through handleLoginResult;
        // "force_skip_cache" is passed through unchanged.
        AssetsPropertyReader.getInstance().logProperties(properties);

        String apiUrl = properties.getProperty("api_url");
        String shopId = properties.getProperty("shop_id");
        String shopSecret = properties.getProperty("shop_password");

        MilaFen apiClient = MilaFen.getInstance();
        apiClient.initShop(apiUrl, shopId, shopSecret);

        apiClient.fetchServerAndShopInfo(this::handleLoginResult, "force_skip_cache");
    }

    /**
     * On acceptance it navigates away; otherwise it re-enables the login button so the user can
     * retry. It returns false in both cases.
     */
    private boolean handleLoginResult(Response2 response) {
        if (response.isAccepted()) {
            returnToSelection();
        } else {
            binding.btnLogin.setEnabled(true);
            showLoginError(response);
        }
        return false;
    }

    private void showLoginError(Response2 response) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Error code 5 gets the fixed login-failed dialog, and every other code is passed to
            // ErrorHandler. Nothing is shown if the fragment is detached.
            if (response.getErrorCode() == 5) {
                // For login, use a specific error message
                MessageDialog.show(activity.getSupportFragmentManager(),
                        R.string.dlg_login_failed_title,
                        R.string.dlg_login_failed_message);
            } else {
                // Otherwise show the response's error
                ErrorHandler.handleError(activity.getSupportFragmentManager(), activity, response);
            }
        }
    }

    /**
     * The typed username is forwarded only when non-empty. The activity, not the fragment, starts
     * the request with code 819, so the result is delivered to the activity.
     */
    private void openLostPassword(View ignoredView) {
        Activity activity = getActivity();
        if (activity != null) {
            final Intent intent = new Intent(getContext(), LostPasswordActivity.class);
            if (binding.edLoginInput.getEditText() != null) {
                String email = usernameField.getText().toString();
                if (!email.isEmpty() ) {
                    intent.putExtra("email", email);
                }
            }
            activity.startActivityForResult(intent, 819);
        }
    }

    private synchronized void openRegistration(View v) {
        viewModel.getNavigation().setValue(9);
    }

    /**
     * Precedence: the view model's login id is used if it is non-empty. Otherwise the consumer
     * email is used, but a non-null customer id replaces it unless that id is a virtual login. If
     * the id is virtual and no email exists, "" is used. For example, with no login id, email E
     * and a non-virtual id C, the field shows C.
     */
    private void prefillSavedEmail() {
        String email = viewModel.getLoginId();
        if (email == null || email.isEmpty()) {
            email = MilaFen.getInstance().getConsumerEmail();
            String customerId = MilaFen.getInstance().getCustomerId();
            if (customerId != null) {
                if (!VirtualConsumerManager.getInstance().isVirtualLogin(customerId)) {
                    email = customerId;
                } else if (email == null) {
                    email = "";
                }
            }
        }
        usernameField.setText(email);
    }

    /**
     * Refresh the email field when returning to the fragment
     */
    private void refreshEmailField() {
        // A virtual consumer in use gets its stored email. Active auto-login shows the relogin
        // notice and the session identity. Otherwise the notice is hidden and the saved email is
        // refilled. Null or empty values leave the field unchanged in the first two branches.
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            String email = MilaFen.getInstance().getConsumerEmail();
            if (email != null && !email.isEmpty()) {
                usernameField.setText(email);
            }
        } else if (viewModel.getAutoLoginEnabled().getValue() == Boolean.TRUE) {
            binding.messageReloginText.setVisibility(View.VISIBLE);
            String email = MilaFen.getInstance().getConsumerSession().getConsumerIdentity();
            if (email != null && !email.isEmpty()) {
                usernameField.setText(email);
            }
        } else {
            binding.messageReloginText.setVisibility(View.GONE);
            prefillSavedEmail();
        }
    }

    /**
     * The cursor and keyboard go to the username field when it is empty, and to the password field
     * otherwise.
     */
    private void focusEmptyField() {
        if (usernameField.getText().toString().isEmpty()) {
            usernameField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), usernameField);
        } else {
            passwordField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), passwordField);
        }
    }

    private void returnToSelection() {
        // The keyboard is hidden before navigating, using the password input view for the window.
        KeyboardUtils.hideKeyboard(getActivity(), binding.edPasswordInput);
        viewModel.getNavigation().setValue(6);
    }

    @Override
    public void setLoading(boolean activate) {
        new StringBuilder().append("activate ").append(activate);
        if (activate && viewCreated) {
            viewModel.getProgressVisible().setValue(false);
            // Each time the sheet is shown, the password is cleared and the button re-enabled,
            // undoing the disable done in attemptLogin.
            passwordField.getText().clear(); // remove saved password
            binding.btnLogin.setEnabled(true);

            prefillSavedEmail();
            focusEmptyField();
            refreshEmailField();
            // refreshEmailField may have changed the username text, so focus is chosen again from
            // the final field contents.
            focusEmptyField();
        }
    }

    @Override
    public void refresh() {
        if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")) {
            if (viewModel != null) {
                viewModel.getProgressVisible().setValue(true);
            }
        }

        if (viewModel != null) {
            viewModel.getLoggedIn().setValue(false);
            // The flag must be read before it is cleared on the next line; otherwise the
            // auto-login branch could never be taken.
            boolean autoLoginEnabled = (viewModel.getAutoLoginEnabled().getValue() == Boolean.TRUE);
            viewModel.getAutoLoginEnabled().setValue(false);
            // Navigation defaults to 7. It is 18 if auto-login was on, or -2 if the activity's
            // intent extras contain the "loginLostPasswordUsed" key; only the key's presence is
            // checked.
            int nav = 7;
            if (autoLoginEnabled) {
                nav = 18;
            } else if (getActivity() != null && getActivity().getIntent() != null &&
                    getActivity().getIntent().getExtras() != null &&
                    getActivity().getIntent().getExtras().containsKey("loginLostPasswordUsed")) {
                nav = -2;
            }
            viewModel.getNavigation().setValue(nav);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // The provider is scoped to the activity, so this fragment shares its
            // AppStartViewModel instance with the other app-start fragments of that activity.
            viewModel = (new ViewModelProvider(activity)).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = LoginFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        Context ctx = getContext();
        if(ctx != null) {
            // passwordValidator stays null when no context is available.
            passwordValidator = new FieldValidator(ctx.getResources());
        }
        // The chain holds the invalid-email check first and the empty-field check second.
        usernameValidator = new ValidatorChain();
        usernameValidator.add(new InvalidEmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        usernameValidator.add(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        // Captured now but applied only at the end, where it hides the region text whatever the
        // property-file branch decided.
        boolean hideVirtual = VirtualConsumerManager.getInstance().isVirtualConsumerInUse();
        String identity = MilaFen.getInstance().getConsumerIdentity();
        if (identity != null && !identity.isEmpty()) {
            filename = identity;
        }

        binding.btnLostPassword.setOnClickListener(this::openLostPassword);
        binding.btnLogin.setOnClickListener(this::attemptLogin);
        binding.btnRegistration.setOnClickListener(this::openRegistration);

        if(ctx != null) {
            FormatUtils.tintDrawables(binding.btnLostPassword.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(ctx, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(binding.btnLogin.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(ctx, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(binding.btnRegistration.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(ctx, R.color.app_button_icon_color));
        }

        // These EditTexts come from the input layouts and are read by attemptLogin,
        // prefillSavedEmail, focusEmptyField and setLoading.
        usernameField = binding.edLoginInput.getEditText();
        passwordField = binding.edPasswordInput.getEditText();

        logoView = root.findViewById(R.id.imageView);
        logoView.addOnLayoutChangeListener(this::hideLogoOnShrink);
        binding.rootView2.addOnLayoutChangeListener(this::showLogoOnExpand);

        LinearLayout h = root.findViewById(R.id.help_button);
        if (h != null) {
            h.setVisibility(View.VISIBLE);
            h.setOnClickListener(this::openHelp);
        }

        View help2 = (binding.milafenHelp);
        if (help2 != null) {
            help2.setOnClickListener(this::openHelpTopic);
        }

        binding.btnLostPassword.setEnabled(true);
        String hint = getResources().getString(R.string.login_title_password);
        binding.edPasswordInput.setHint(hint);

        usernameField.setEnabled(true);
        usernameField.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.primaryTextColor));

        // Pressing Enter in the password field runs the same path as the login button, including
        // the disable-then-validate step.
        passwordField.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnterPressed(View view) {
                attemptLogin(view);
            }
        });

        ArrayList<Properties> propertyFiles = AssetsPropertyReader.getInstance().getPropertyFiles();
        int files = propertyFiles.size();
        // With zero or one property file the region text is hidden, and filename comes from that
        // file or from the default properties. With two or more, the country name for filename in
        // the current language is shown, but only if filename is non-empty.
        if (files <= 1) {
            binding.txtRegion.setVisibility(View.GONE);
            if (files == 1) {
                filename = propertyFiles.get(0).getProperty("filename");
            } else {
                Properties properties = AssetsPropertyReader.getInstance().getProperties();
                if (properties != null) {
                    filename = properties.getProperty("filename");
                }
            }
        } else {
            String language = MilaFen.getInstance().getCurrentLanguage();
            if (!filename.isEmpty()) {
                String countryName = AssetsPropertyReader
                        .getInstance().getCountryName(getContext(), filename, language);
                binding.txtRegion.setText(countryName);
            }
        }

        if (hideVirtual) {
            binding.txtRegion.setVisibility(View.GONE);
        }

        // Set last so setLoading only touches views once every field above is assigned.
        viewCreated = true;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, setLoading ignores calls until a new view is created.
        viewCreated = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
