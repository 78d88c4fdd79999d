/*
 * Shows the login stage of app start inside a sheet: a progress spinner, a no-network prompt with
 * a retry button, or an error message with a continue button. The screen follows the step LiveData
 * of an AppStartViewModel that is shared with the whole activity. Step 2 starts a login, step 1
 * checks the cached consumer session and step -1 reports an error. The result is written back as a
 * navigation value. onAttach must obtain the view model before onCreateView registers the
 * observer, and the attached flag keeps view updates from running before the views exist.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.barcode3.StatusBarColors;
import app.databinding.ErrorBinding;
import app.databinding.FragmentConsumerLoginBinding;
import app.init.AppInitializer;
import app.prefs.VirtualConsumerManager;
import app.ui.SheetFragment;
import app.ui.Selection;

import net.milafen.paikkuri.R;

public class ConsumerLoginFragment extends SheetFragment {

    /**
     * Set in onCreateView; contentBinding is its nested errorView binding, so both point into the
     * same inflated layout.
     */
    private FragmentConsumerLoginBinding binding;
    private ErrorBinding contentBinding;
    private TextView loadingText = null;
    private ProgressBar loadingSpinner = null;
    /**
     * True from the end of onCreateView until onDestroy; setLoading, retryLogin and
     * showNoNetworkState do nothing while it is false.
     */
    private boolean attached = false;
    private AppStartViewModel viewModel;

    /**
     * Reuses the loading row to show the no-network text and retry button in place of the spinner;
     * needs both a context and inflated views.
     */
    private void showNoNetworkState() {
        Context context = getContext();
        if(context != null && attached) {
            String pleaseLinkPhone = context.getResources().getString(R.string.startup_no_network_no_user_msg);
            loadingText.setText(pleaseLinkPhone);
            loadingText.setVisibility(View.VISIBLE);
            binding.errorView.getRoot().setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
            binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
            showLoadingIndicator();
        }
    }

    private void hideLoadingIndicator() {
        binding.loadingScreenLayout.setVisibility(View.GONE);
    }

    private void onContinueClick(View view) {
        continueToApp();
    }

    private void onRetryClick(View view) {
        retryLogin();
    }

    /**
     * The view model is shared by every fragment of the activity, so a step is handled only when
     * the view model's fragment tag equals this fragment's tag. A null step is ignored.
     */
    private void handleStateChange(Integer state) {
        if(!viewModel.getFragmentTag().equals(getTag())) {
            return; // This view is not active
        }
        if(state == null) {
            return;
        }
        switch(state) {
            // With no login info, or a code of 0, while a virtual consumer is in use, navigation
            // goes to 18 and no message is shown. Otherwise the error message is shown only when
            // it is non-empty, so a null or empty message leaves the screen as it was.
            case -1: {
                Selection errorCode = viewModel.getLoginInfo().getValue();
                if(errorCode == null || errorCode.getCode() == 0) {
                    if(VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                        viewModel.getNavigation().setValue(18);
                        break;
                    }
                }
                String errorMessage = viewModel.getErrorMessage();
                if(errorMessage != null && !errorMessage.isEmpty()) {
                    showUserMessage(errorMessage);
                }
                break;
            }
            // Only a non-virtual consumer is checked. If the incoming id is null or differs from
            // the cached one, the no-network state is shown. An empty incoming id counts as a
            // match: with cached id "A" and incoming "", the cached phone number decides. A phone
            // number leads to navigation 16, if canProceedLogin allows it; without one the
            // fallback message is shown.
            case 1: {
                if(!VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                    String cachedId = MilaFen.getInstance().getConsumerSession().getConsumerId();
                    String incomingId = viewModel.getLoginInfoId();
                    if (incomingId != null && (cachedId.equals(incomingId) || incomingId.isEmpty())) {
                        String cachedPhone = MilaFen.getInstance().getConsumerSession().getPhoneNumber();
                        if (cachedPhone != null && !cachedPhone.isEmpty()) {
                            if(viewModel.canProceedLogin()) {
                                viewModel.getNavigation().setValue(16);
                            }
                            // Returns rather than breaks, so a refused canProceedLogin leaves the
                            // screen unchanged instead of showing the no-network state.
                            return;
                        }
                        String error = viewModel.getFallbackMessage();
                        showUserMessage(error);
                        return;
                    }
                }
                showNoNetworkState();
                break;
            }
            case 2: {
                // Progress is shown before attemptLogin so that a step the login posts back can
                // replace it.
                showLoginProgress();
                viewModel.attemptLogin();
                break;
            }
        }
    }

    /**
     * The "name" argument "consumerLogin" identifies this sheet.
     */
    public static ConsumerLoginFragment newInstance() {
        ConsumerLoginFragment fragment = new ConsumerLoginFragment();
        Bundle args = new Bundle();
        args.putString("name", "consumerLogin");
        fragment.setArguments(args);
        return fragment;
    }

    private synchronized void continueToApp() {
        // The session language is applied before navigation to 13, so the next screen opens in
        // that language.
        AppInitializer.setAppLanguage(getContext(), MilaFen.getInstance().getConsumerSession().getLanguage());
        if(viewModel.getAutoLoginEnabled().getValue() == Boolean.TRUE &&
          !VirtualConsumerManager.getInstance().isVirtualConsumerInUse())
        {
            viewModel.getNavigation().setValue(13);
        } else {
            viewModel.getNavigation().setValue(13);
        }
    }

    private void showLoadingIndicator() {
        binding.loadingScreenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The error view's OK button leads to continueToApp, so dismissing any shown message continues
     * into the app.
     */
    private void showUserMessage(String error) {
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        hideLoadingIndicator();
        binding.errorView.getRoot().setVisibility(View.VISIBLE);
        contentBinding.errorDesc.setText(error);
    }

    private void showLoginProgress() {
        binding.errorView.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        // The text is reset because showNoNetworkState replaces it with the no-network message.
        loadingText.setText(R.string.app_loading_login);
        loadingText.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
        showLoadingIndicator();
    }

    private void retryLogin() {
        if(attached) {
            showLoginProgress();
            // viewModel stays null if onAttach found no activity, so it is checked before starting
            // the network check.
            if(viewModel != null) {
                viewModel.startNetworkCheck();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.binding = FragmentConsumerLoginBinding.inflate(inflater, container, false);
        this.contentBinding = binding.errorView;
        final View root = binding.getRoot();

        StatusBarColors.setStatusBarColor2(requireActivity(), R.color.statusBarColor);

        // Set the continue listener
        contentBinding.errorOkButton.setOnClickListener(this::onContinueClick);

        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClick);

        loadingText = root.findViewById(R.id.loadingText);
        loadingText.setText(R.string.app_loading_login);
        loadingSpinner = root.findViewById(R.id.progressSpinner);

        // Set before the step observer is registered, so a step the observer delivers can update
        // the views.
        this.attached = true;
        // The loading layout stays hidden until a step or setLoading shows it.
        hideLoadingIndicator();

        // listen to VM
        viewModel.getStep().observe(getViewLifecycleOwner(), step -> handleStateChange((Integer) step));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.attached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setLoading(boolean activate) {
        // Every activation resets the step to 0 and starts a new login attempt.
        if(activate && this.attached) {
            // Step 0 matches no case in handleStateChange, so the reset only clears the previous
            // step.
            viewModel.getStep().setValue(0);
            showLoginProgress();
            viewModel.attemptLogin();
        }
    }

    @Override
    public void refresh() {
        try {
            // A null step fails the unboxing cast and the catch swallows it, so refresh then does
            // nothing; only step 1 continues into the app.
            int currentStep = (int) viewModel.getStep().getValue();
            if(currentStep == 1) {
                continueToApp();
            }
        } catch(Exception e) {
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Scoped to the activity, so all app-start fragments read and write the same step and
            // navigation values.
            this.viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }
}
