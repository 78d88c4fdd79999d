/*
 * Shows the terms of use in a child web fragment and allows the next button only after the agree
 * checkbox is checked, which is itself enabled only once the page reports it has loaded.
 * setLoading(true) resets the controls and places a fresh TermsWebFragment in the container, and
 * setLoading(false) removes it. Next and cancel both set the view model's virtual mode and call
 * handleTermsResult. That method picks the next step from whether the view model is at the code
 * screen and which fragment started the flow. At the code screen, acceptance launches
 * RegistrationActivity, and its result always posts navigation value 7.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.milafen.paikkuri.R;

import app.MilaFen;
import app.barcode3.LanguageUtil;
import app.databinding.TermsBinding;
import app.ui.SheetFragment;
import app.webshop.WebPageFragment;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Loads Terms of use from server. After load is complete, shows agreement checkBox and 'next' button.
 * Clicking checkbox enables the 'next' button, and moves to registration
 */

public class TermsFragment extends SheetFragment {

    private AppStartViewModel viewModel;
    private TermsBinding binding;
    /**
     * Set by the load-state listener; while it is false, checking the box does not enable next.
     */
    private boolean licenseLoaded = false;
    /**
     * Read from the set_user_login argument on each setLoading(true) and passed on to the web
     * fragment.
     */
    private boolean userLoginMode = false;
    /**
     * True from onCreateView until onDestroy; setLoading touches the binding only while it is
     * true.
     */
    private boolean viewCreated = false;
    private WebPageFragment termsWebFragment = null;

    /**
     * At the code screen, accept launches registration and decline posts 7. Otherwise, with
     * initiator consumerLogin, accept loads the session and decline posts 17; with virtualLogin,
     * virtual mode 1 posts 20 and any other mode posts 7. A null or other initiator does nothing.
     */
    private void handleTermsResult(boolean accepted) {
        Log.d("", "handleTermsFragmentResult: "+accepted);
        boolean atCodeScreen = viewModel.isOnCodeScreen();
        if(atCodeScreen){
            Log.d("", "handleTermsFragmentResult: Registration terms "+accepted);
            if(accepted) {
                launchRegistration();
            } else {
                viewModel.getNavigation().setValue(7);
            }

        } else {
            String initiator = viewModel.getFragmentName();
            if(initiator != null) {
                if (initiator.equals("consumerLogin")) {
                    if (accepted) {
                        viewModel.loadSession();
                    } else {
                        viewModel.getNavigation().setValue(17);
                    }
                } else if (initiator.equals("virtualLogin")) {
                    int mode = 0;
                    try {
                        // A null LiveData value throws on unboxing and is caught, so mode stays 0;
                        // an unset mode therefore leads to navigation 7.
                        mode = viewModel.getVirtualMode().getValue();
                    } catch (Exception e) {
                        Log.d("", "" + e);
                    }
                    if (mode == 1) {
                        viewModel.getNavigation().setValue(20);
                    } else {
                        viewModel.getNavigation().setValue(7);
                    }
                }
            }
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is started, as
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> registrationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRegistrationResult);

    /**
     * Handles the result of the registration activity.
     */
    private void onRegistrationResult(ActivityResult result) {
        // whether registration was successful or not, continue
        viewModel.getNavigation().setValue(7);
    }

    /**
     * Checkbox changes are ignored until the page has loaded, so next keeps whatever enabled state
     * it had.
     */
    private void onAgreeChanged(CompoundButton buttonView, boolean state) {
        if(!licenseLoaded){
            return;
        }
        binding.nextButton.setEnabled(state);
    }

    private void onHelpClick(View v) {
        Intent myIntent = new Intent(this.getActivity(), HelpActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.putExtra("HELP_TOPIC", "registration");
        startActivity(myIntent);
    }

    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString("name", "terms");
        fragment.setArguments(args);
        return fragment;
    }

    public TermsFragment() {
        // Required empty public constructor
    }

    /**
     * Launches the registration activity, asking for the phone number.
     */
    private synchronized void launchRegistration() {
        // Does nothing when detached; otherwise opens RegistrationActivity with askPhone=true, and
        // its result goes to onRegistrationResult.
        Context c = getContext();
        if(c == null){
            return;
        }

        Intent myIntent = new Intent(c, RegistrationActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.putExtra("askPhone", true);
        registrationLauncher.launch(myIntent);
    }

    private void onCancelClick(View v) {
        // A logged-in session sets virtual mode 0 and a logged-out one sets 1, so with a
        // virtualLogin initiator declining posts 7 or 20 respectively.
        if(MilaFen.getInstance().getConsumerSession().isLoggedIn()){
            viewModel.getVirtualMode().setValue(0);
        } else {
            viewModel.getVirtualMode().setValue(1);
        }
        handleTermsResult(false);
    }

    private void onOkClick(View v) {
        // Accepting always sets virtual mode 1, so a virtualLogin accept posts navigation 20.
        viewModel.getVirtualMode().setValue(1);
        handleTermsResult(true);
    }
    /**
     * Returns  a listener for WebPageFragment events to set
     * visibility of the terms checkbox.
     * <p>
     * After license page is loaded, shows and enables the
     * agree checkbox. Otherwise the checkbox is disabled.
     */

    private WebPageFragment.LoadStateListener createLicenseCallback() {
        // onPageStateChanged marks the license loaded and shows and enables the checkbox whatever
        // the state and url; onLoadStateChanged disables it again whatever the state.
        return new WebPageFragment.LoadStateListener() {
            @Override
            public void onPageStateChanged(int loadState, String url) {
                binding.agreeCheckBox.setVisibility(View.VISIBLE);
                licenseLoaded = true;
                binding.agreeCheckBox.setEnabled(true);
            }
            @Override
            public void onLoadStateChanged(int loadState) {
                licenseLoaded = false;
                binding.agreeCheckBox.setEnabled(false);
            }
        };
    }

    @Override
    public void setLoading(boolean loading) {
        if(loading){
            Bundle args = getArguments();
            if(args != null) {
               // A missing flag defaults to false; without arguments the previous value is kept.
               userLoginMode = args.getBoolean("set_user_login", false);
            }
            if(viewCreated){
                // Without network, the checkbox and its text are hidden and next is disabled; with
                // network, the box is unchecked and enabled only if the license has already
                // loaded.
                if (!MilaFen.getInstance().hasNetworkAccess()) {
                    binding.nextButton.setEnabled(false);
                    binding.agreeCheckBox.setVisibility(View.GONE);
                    binding.acceptTermsText.setVisibility(View.GONE);
                } else {
                    binding.nextButton.setText(getString(R.string.registration_btn_next));
                    binding.acceptTermsText.setVisibility(View.VISIBLE);
                    binding.cancelButton.setVisibility(View.VISIBLE);
                    binding.agreeCheckBox.setChecked(false);
                    binding.agreeCheckBox.setEnabled(licenseLoaded);
                    binding.agreeCheckBox.setVisibility(View.VISIBLE);
                    binding.nextButton.setEnabled(false);
                }
            }
            // Load Terms of Use
            termsWebFragment = new TermsWebFragment();
            // A new web fragment is built on every setLoading(true) and replaces the container's
            // content, asking for the license in the default language.
            Bundle bundle = new Bundle();
            bundle.putString("command", "license");
            bundle.putString("command_params", LanguageUtil.getDefaultLanguage());
            bundle.putBoolean("set_user_login", userLoginMode);
            termsWebFragment.setArguments(bundle);
            // get notified when terms are loaded
            termsWebFragment.setLoadListener(createLicenseCallback());
            getChildFragmentManager().beginTransaction().replace(R.id.container, termsWebFragment, "TermsOfUseFragment").commit();
        } else {
            if(termsWebFragment != null) {
                // Removes only the most recent web fragment; nothing happens if none was created.
                getChildFragmentManager().beginTransaction().remove(termsWebFragment).commit();
            }
        }
    }



    @Override
    public void refresh() {
        // Refresh behaves exactly like pressing cancel.
        onCancelClick(binding.cancelButton);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() != null) {
            this.viewModel = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = TermsBinding.inflate(inflater, container, false);
        View v = binding.getRoot();

        binding.nextButton.setOnClickListener((view) -> onOkClick(view));
        binding.cancelButton.setOnClickListener((view) -> onCancelClick(view));
        binding.acceptTermsText.setText(getString(R.string.accept_terms_of_use));
        // Stays disabled until the web page reports it has loaded.
        binding.agreeCheckBox.setEnabled(false);
        binding.agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChanged(buttonView, isChecked));

        // ru loan agreement!
        if (MilaFen.getInstance().getConsumerCountry().equals("ru")) {
            // For consumer country "ru", the checkbox shows the loan agreement text instead.
            binding.agreeCheckBox.setText(R.string.loan_cb_agree);
        }
        LinearLayout help = v.findViewById(R.id.help_button);
        if(help != null){
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener((view) -> onHelpClick(view));
        }
        // A new view always starts unloaded, so the checkbox waits for the next page load.
        licenseLoaded = false;
        viewCreated = true;
        return v;
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops setLoading from touching the binding after the fragment is destroyed.
        viewCreated = false;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    public static class TermsWebFragment extends WebPageFragment {

        /*
         * Called if a URL was tapped on a WebView in the fragment.
         * Opens hsl.fi links in an external viewer and returns true for them.
         */
        @Override
        public boolean shouldOverrideUrl(String url) {
            // Returns true only for URLs that contain the host string checked below, after opening
            // them in an external viewer through ACTION_VIEW; null and other URLs return false.
            boolean result = false;
            if (url != null) {
                if (url.contains("hsl.fi")) {
                    result = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
            return result;
        }
    }
}
