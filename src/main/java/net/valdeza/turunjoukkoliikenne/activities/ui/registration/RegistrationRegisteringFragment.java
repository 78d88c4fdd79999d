/*
 * Shows a progress screen while a registration step runs, and offers a retry when it fails. Once
 * the view exists, a task is posted to the main thread that calls MilaFen.getInstance().pingOnline
 * with a ProcessListener. If the listener's shouldProcess runs, the flags are reset and a
 * no-network message with a retry button appears; the retry button starts the same task again. If
 * onComplete runs, the RegistrationCallback set through setListener gets onRegistered on the main
 * thread. The RegistrationViewModel comes from the host activity's scope, so the notice text
 * written here is the same instance other callers in that activity get.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import net.milafen.paikkuri.R;

import app.MilaFen;
import app.callback.ProcessListener;
import app.databinding.FragmentConsumerLoginBinding;
import app.model.Response2;

public class RegistrationRegisteringFragment extends PageFragment {

    private FragmentConsumerLoginBinding binding;
    /**
     * One task instance lives as long as the fragment, and startRegistration uses its two flags to
     * drop repeat requests.
     */
    private final RegistrationTask registrationTask = new RegistrationTask();
    private RegistrationViewModel viewModel;
    private RegistrationCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The ViewModel is keyed to the activity, not the fragment. If no activity is attached at
        // this point, viewModel stays null.
        if (activity != null) viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentConsumerLoginBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        String text = getResources().getString(R.string.login_btn_registration);
        // The registration title goes through the shared notice LiveData, so observers outside
        // this fragment can show it.
        viewModel.getNotice().setValue(text);
        binding.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading_registering);
        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClick);
        return view;
    }

    @Override
    public void onPause() {
        Log.e("RegFragRegistering", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("RegFragRegistering", "onResume");
        super.onResume();
    }

    /**
     * Runs from the runnable the listener posts. It hides the spinner and shows the retry button,
     * which is the reverse of what startRegistration sets up.
     */
    private void showNoNetwork() {
        showMessage(getResources().getString(R.string.startup_no_network_no_user_msg));
        binding.progressLayout.progressSpinner.progressSpinner.setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
    }
    private void onRetryClick(View view) {
        startRegistration();
    }

    private void showMessage(String message) {
        binding.progressLayout.progressErrorText.loadingText.setText(message);
        binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("RegFragRegistering", "onViewCreated");
        startRegistration();
    }
    /**
     * Resets the progress UI and then posts the task instead of running it inline, so this returns
     * before pingOnline is called. The flags are set before the post, so a second call in between,
     * such as a quick retry tap, is ignored.
     */
    void startRegistration() {
        // Ignore the request while a previous run is still in progress
        if (!registrationTask.completed && registrationTask.inProgress) return;
        Handler handler = new Handler(Looper.getMainLooper());
        registrationTask.inProgress = true;
        registrationTask.completed = false;
        binding.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading_login);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
        binding.progressLayout.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
        handler.post(registrationTask);
    }
    void setListener(RegistrationCallback listener) {
        this.listener = listener;
    }

    /**
     * inProgress is true from startRegistration until either listener callback runs, and completed
     * becomes true once one of them has run. Both start false, so the first startRegistration
     * always goes ahead.
     */
    private class RegistrationTask implements Runnable {

        boolean inProgress = false;
        boolean completed = false;

        @Override
        public void run() {
            MilaFen.getInstance().pingOnline(new ProcessListener() {
                @Override
                public boolean shouldProcess(Response2 response) {
                    // After this, completed is true and inProgress is false, so the guard in
                    // startRegistration lets the next retry tap through.
                    completed = true;
                    inProgress = false;
                    // A null activity means the fragment is detached, so no UI update is posted.
                    // The flags are already reset, and true is returned either way. A fragment
                    // that is detached before the post runs shows nothing either.
                    if (getActivity() != null) {
                        Handler handler = new Handler(getActivity().getMainLooper());
                        handler.post(() -> {
                            // The post runs later, so the fragment is checked again before binding
                            // is touched.
                            if (isAdded()) showNoNetwork();
                        });
                        return true;
                    }
                    return true;
                }

                @Override
                public void onComplete() {
                    // The same flag reset as in shouldProcess, so a later startRegistration call
                    // is not blocked.
                    completed = true;
                    inProgress = false;
                    if (getActivity() != null) {
                        Handler handler = new Handler(getActivity().getMainLooper());
                        // Posting keeps onRegistered on the main thread. listener is read when the
                        // post runs, so a setListener call made before then still counts.
                        handler.post(this::notifyListener);
                    }
                }

                private void notifyListener() {
                    // With no listener set, the completion is dropped without any other effect.
                    if (listener != null) listener.onRegistered();
                }
            });
        }
    }

    public interface RegistrationCallback {
        void onRegistered();
    }
}
