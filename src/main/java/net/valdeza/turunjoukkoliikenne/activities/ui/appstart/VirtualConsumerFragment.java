/*
 * Runs the start-up login of a virtual consumer through a small numbered state machine, switching
 * one layout between its loading, no-network and error views. Each value posted to the shared view
 * model's step LiveData reaches setLoading, which picks state 2 or 3 and hands it to runState.
 * Those states call VirtualConsumerManager or the consumer session. Their callbacks either set a
 * navigation value on the view model or go on to state 4. virtualState, useSmsFlow,
 * autoLoginEnabled and loginName are shared between setLoading, runState and the callbacks, and
 * viewActive stops late callbacks from moving on after onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.databinding.ErrorBinding;
import app.databinding.FragmentConsumerLoginBinding;
import app.databinding.LoadingScreenBinding;
import app.init.AppInitializer;
import app.model.Response2;
import app.prefs.ResultCallback;
import app.prefs.VirtualConsumerManager;
import app.ui.SheetFragment;

import net.milafen.paikkuri.R;

/**
 * Start-up fragment that logs in a virtual consumer.
 */
public class VirtualConsumerFragment extends SheetFragment {

    /**
     * Activity-scoped, so it is the same instance the activity and its other fragments use; it
     * stays null if onAttach finds no activity.
     */
    private AppStartViewModel viewModel;

    private FragmentConsumerLoginBinding mainBinding;
    private ErrorBinding errorBinding;
    private LoadingScreenBinding loadingBinding;
    /**
     * State passed to runState: 2 forces a login, 3 registers or logs in a stored virtual
     * consumer, 4 leaves the start flow; any other value navigates to the error page (7).
     */
    private int virtualState = 0;
    /**
     * Filled from the current app language in setLoading and passed as the name argument to every
     * VirtualConsumerManager call.
     */
    private String loginName = "";
    /**
     * Snapshot of the view model's auto-login flag taken in setLoading; state 4 uses it to choose
     * its navigation target.
     */
    private boolean autoLoginEnabled = false;
    /**
     * When true, a successful login first refetches the consumer fields before deciding where to
     * go; it is set from virtualMode 1 or after a forced login fails.
     */
    private boolean useSmsFlow = false;
    /**
     * True from onCreateView until onDestroy; setLoading, showNoNetworkError and handleNoAutoLogin
     * do nothing while it is false.
     */
    private boolean viewActive = false;

    public static VirtualConsumerFragment newInstance() {
        return newInstanceWithArgs(new Bundle());
    }

    /**
     * The caller's bundle is changed in place: the "name" key is added to it before it becomes the
     * fragment's arguments.
     */
    public static VirtualConsumerFragment newInstanceWithArgs(Bundle arguments) {
        VirtualConsumerFragment fragment = new VirtualConsumerFragment();
        arguments.putString("name", "virtualLogin"); //Save the fragment name here so we know which fragment we came from.
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Retries the connection from the no-network view.
     *
     * @param view
     */
    private void onVirtualLoginClicked(View view) {
        // Show loading/error flow in order to retry the server connection.
        showLoadingState();
        viewModel.getProgressVisible().setValue(false);  //Hide the loading indicator on main screen.
        // The network check reports back by setting step to 1 or 2, and the step observer turns
        // either value into a new setLoading call.
        if (viewModel != null) {
            viewModel.startNetworkCheck();
        }
    }

    /**
     * Tapping the error view does not retry here; it sends the start flow to the login error page.
     */
    private void onRetryClicked(View view) {
        showLoginFailed();
    }

    /**
     * Show the loading UI.
     * The loading layout is on top of everything so show it to hide any the other layouts.
     */
    private void showLoadingState() {
        // Leaves the error view as it is; setLoading hides it first through hideAllViews.
        loadingBinding.appLogo.getRoot().setVisibility(View.VISIBLE);
        mainBinding.noNetworkRetryButton.setVisibility(View.GONE);
        loadingBinding.progressErrorText.loadingText.setText(R.string.app_loading_login);
        loadingBinding.progressErrorText.loadingText.setVisibility(View.VISIBLE);
        loadingBinding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
    }

    private void onVirtualStateChanged(Integer mode) {
        // Every step value restarts the flow, including the current value LiveData delivers when
        // the observer first becomes active; the value itself is ignored.
        if (!viewModel.getFragmentTag().equals(getTag()))  //Don't manage visibility for other fragments
            return;
        this.setLoading(true);
    }

    /**
     * Show the error screen with the given message to indicate loading failed.
     * Any existing status message will be replaced with the passed message.
     *
     * @param error
     */
    private void showError(String error) {
        // Switches off the loading indicators and the retry button so that only the error view and
        // its message remain.
        mainBinding.noNetworkRetryButton.setVisibility(View.GONE);
        loadingBinding.progressErrorText.loadingText.setVisibility(View.GONE);
        loadingBinding.progressSpinner.getRoot().setVisibility(View.GONE);
        loadingBinding.appLogo.getRoot().setVisibility(View.GONE);

        mainBinding.errorView.getRoot().setVisibility(View.VISIBLE);
        errorBinding.errorDesc.setText(error);
    }

    /**
     * Show the loading error UI so consumer can retry the loading process.
     * The loading layout is on top of everything so show it to hide most layouts.
     */
    private void showNoNetworkError() {
        // Calls made after onDestroy are skipped.
        if (viewActive) {
            String msg = getResources().getString(R.string.startup_no_network_no_user_msg);
            loadingBinding.progressErrorText.loadingText.setText(msg);
            loadingBinding.progressErrorText.loadingText.setVisibility(View.VISIBLE);
            loadingBinding.appLogo.getRoot().setVisibility(View.VISIBLE);
            mainBinding.noNetworkRetryButton.setVisibility(View.VISIBLE);
            loadingBinding.progressSpinner.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Hide all the layouts used to indicate progress.
     * call before showing loading or error pages.
     */
    private void hideAllViews() {
        mainBinding.errorView.getRoot().setVisibility(View.GONE);
        mainBinding.noNetworkRetryButton.setVisibility(View.GONE);
        loadingBinding.progressErrorText.loadingText.setVisibility(View.GONE);
        loadingBinding.progressSpinner.getRoot().setVisibility(View.GONE);
        loadingBinding.appLogo.getRoot().setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean active) {
        // Worked cases: virtualMode 1 gives state 3 with the SMS flow; virtualMode 0 without
        // auto-login gives state 2; virtualMode 0 with auto-login gives state 3 without the SMS
        // flow.
        if (active && viewActive) {
            // Hides the main screen's progress indicator, since this fragment shows its own
            // loading view.
            viewModel.getProgressVisible().setValue(false);
            hideAllViews();
            Integer mode = viewModel.getVirtualMode().getValue();
            // When virtualMode is null, useSmsFlow keeps its earlier value, for example true after
            // a failed forced login.
            if (mode != null) {
                useSmsFlow = mode == 1;
            }
            if (useSmsFlow) {
                virtualState = 3;
            } else {
                virtualState = 2;
            }
            autoLoginEnabled = viewModel.getAutoLoginEnabled().getValue() == Boolean.TRUE;
            if (autoLoginEnabled) {
                virtualState = 3;
            }
            loginName = MilaFen.getInstance().getCurrentLanguage();
            runState(virtualState);
        }
    }

    /**
     * Shows the progress indicator on the main screen if the network is ready.
     */
    @Override
    public void refresh() {

        try {
            // Any exception here, such as a null view model before attach, is swallowed and the
            // progress indicator stays as it was.
            if (viewModel.getStep().getValue() == 1) {
                viewModel.getProgressVisible().setValue(true);
            }
        } catch (Exception e) {
            // Ignored: the step may not be set yet.
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity parent = getActivity();
        if (parent != null) {
            ViewModelProvider provider = new ViewModelProvider(parent);
            viewModel = provider.get(AppStartViewModel.class);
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

        // Not attached to the container, which is what a fragment view needs; the framework adds
        // the returned root itself.
        FragmentConsumerLoginBinding binding = FragmentConsumerLoginBinding.inflate(inflater, container, false);
        mainBinding = binding;
        errorBinding = binding.errorView;
        loadingBinding = binding.progressLayout;

        RelativeLayout rootView = binding.getRoot();
        mainBinding.noNetworkRetryButton.setOnClickListener(this::onVirtualLoginClicked);
        mainBinding.errorView.getRoot().setVisibility(View.GONE);
        errorBinding.getRoot().setOnClickListener(this::onRetryClicked);
        loadingBinding.progressErrorText.loadingText.setText(R.string.app_loading_login);
        // Set before the observer is registered, so the first step value delivered can already
        // reach runState.
        viewActive = true;
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // is added again with a new view.
        viewModel.getStep().observe(getViewLifecycleOwner(), this::onVirtualStateChanged);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.e(VirtualConsumerFragment.class.getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e(VirtualConsumerFragment.class.getSimpleName(), "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, callbacks still in flight no longer go on to state 4 or show the
        // no-network view.
        viewActive = false;
    }

    private void runState(int state) {
        switch (state) {
            case 2:
                showLoadingState();
                // The outcome arrives in onLoginResult, which can fall back to state 3.
                VirtualConsumerManager.getInstance().forceLogin(this::onLoginResult, loginName);
                break;
            case 3:
                showLoadingState();
                // The show_data_saving_alert flag decides this: when it is false a new virtual
                // consumer is always registered; when true, a stored session with the virtual
                // consumer in use skips the network login.
                if (!MilaFen.getInstance().isShowDataSavingAlert()) {
                    VirtualConsumerManager.getInstance().registerVirtualConsumer(statusListener, loginName, null);
                } else if (MilaFen.getInstance().getConsumerSession().hasStoredSession() && VirtualConsumerManager.getInstance().isVirtualConsumerInUse() && VirtualConsumerManager.getInstance().hasStoredVirtualLogin()) {
                    // Read before any fetch, so the decision below uses the pending flag as it
                    // stood before the consumer fields were refreshed.
                    boolean loginPending = MilaFen.getInstance().getConsumerSession().isLoginPending();
                    if (useSmsFlow) {
                        // The fetched response is not inspected; the callback only decides from
                        // the pending flag captured above.
                        MilaFen.getInstance().getConsumerSession().fetchConsumerFields(response -> {
                            return this.onAutoLoginResult(loginPending, response);
                        });
                        break;
                    } else if (loginPending) {
                        viewModel.getNavigation().setValue(16);
                    } else {
                        handleNoAutoLogin();
                    }
                    break;
                } else if (VirtualConsumerManager.getInstance().hasStoredVirtualLogin()) {
                    // The stored virtual login is reused, and its result goes to statusListener.
                    VirtualConsumerManager.getInstance().loginConsumer(statusListener, loginName, true);
                    break;
                } else {
                    // No stored virtual login exists, so a new virtual consumer is registered.
                    VirtualConsumerManager.getInstance().registerVirtualConsumer(statusListener, loginName, null);
                    break;
                }
                break;
            case 4:
                // Without auto-login the flow navigates to 10; with it, the consumer's language is
                // applied to the app before navigating to -2.
                if (!autoLoginEnabled) {
                    viewModel.getNavigation().setValue(10);
                } else {
                    AppInitializer.setAppLanguage(getContext(), MilaFen.getInstance().getConsumerSession().getConsumerLanguage());
                    viewModel.getNavigation().setValue(-2);
                }
                break;
            default:
                viewModel.getNavigation().setValue(7);
                break;
        }
    }

    /**
     * Runs after the consumer fields are refreshed in state 3; the response is ignored.
     */
    private boolean onAutoLoginResult(boolean loginPending, Response2 response) {
        if (loginPending) {
            viewModel.getNavigation().setValue(16);
        } else {
            handleNoAutoLogin();
        }
        return true;
    }

    /**
     * Continues to the next page if the view is still active.
     */
    private void handleNoAutoLogin() {
        // Moves to state 4 only while the view is still active.
        if (viewActive) {
            virtualState = 4;
            runState(virtualState);
        }
    }

    private boolean onLoginResult(Response2 response) {
        // Error code 1 goes straight to navigation 16. Any other failure retries through state 3
        // with the SMS flow, unless virtualMode is set, is not 1 and auto-login is blocked.
        // Example: mode 0 with auto-login blocked resets the mode and navigates to 8; mode 0
        // without the block runs state 3.
        if (response.getErrorCode() == 1) {
            viewModel.getNavigation().setValue(16);
        } else {
            Integer mode = viewModel.getVirtualMode().getValue();
            if (mode == null || mode == 1 || !MilaFen.getInstance().getConsumerSession().isAutoLoginBlocked()) {
                hideAllViews();
                useSmsFlow = true;
                runState(3);
            } else {
                // Mode is reset to 0 so that a later setLoading does not choose the SMS flow.
                viewModel.getVirtualMode().setValue(0);
                viewModel.getNavigation().setValue(8);
            }
        }
        return true;
    }

    /**
     * Navigates to the login error page.
     */
    private synchronized void showLoginFailed() {
        viewModel.getNavigation().setValue(7);
    }

    /**
     * Shared callback for registering a virtual consumer and logging in a stored one in state 3.
     */
    private final ResultCallback statusListener = new ResultCallback() {

        @Override
        public boolean onResponse(@NonNull Response2 response) {
            // Cleared first, so branches that only navigate leave every progress and error view
            // hidden.
            hideAllViews();
            switch (response.getStatusCode()) {
                case 1:
                    // Captured before the optional refetch, just as in runState.
                    boolean loginPending = MilaFen.getInstance().getConsumerSession().isLoginPending();
                    if (useSmsFlow) {
                        MilaFen.getInstance().getConsumerSession().fetchConsumerFields(response1 -> {
                            return this.onLoginCheck(loginPending, response1);
                        });
                        break;
                    } else if (loginPending) {
                        viewModel.getNavigation().setValue(16);
                    } else {
                        handleNoAutoLogin();
                    }
                    break;
                default:
                    switch (response.getErrorCode()) {
                        case 1:
                            // With no connection, a valid token and a stored session still let the
                            // flow continue to 16; otherwise the no-network view with its retry
                            // button is shown.
                            Log.e(VirtualConsumerFragment.class.getSimpleName(), "No connection " + response.getErrorCode());
                            if (MilaFen.getInstance().getConsumerSession().hasValidToken() && MilaFen.getInstance().getConsumerSession().hasStoredSession()) {
                                viewModel.getNavigation().setValue(16);
                            } else {
                                showNoNetworkError();
                            }
                            break;
                        default:
                            // getResources needs an attached fragment and throws otherwise, so the
                            // error is only shown while an activity is present.
                            if (getActivity() != null) {
                                Resources res = getResources();
                                String mustConnect = res.getString(R.string.webview_connection_failure_text);
                                showError(mustConnect);
                            }
                            break;
                    }
            }
            return true;
        }

        // Same decision as onAutoLoginResult, used after the SMS-flow refetch; the response is
        // ignored.
        private boolean onLoginCheck(boolean loginPending, Response2 response) {
            if (loginPending) {
                viewModel.getNavigation().setValue(16);
            } else {
                handleNoAutoLogin();
            }
            return true;
        }
    };
}
