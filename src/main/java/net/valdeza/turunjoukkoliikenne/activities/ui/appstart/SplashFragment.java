package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.barcode3.LoadingAnimator;
import app.databinding.FragmentSplashBinding;
import app.databinding.NoNetworkBinding;
import app.ui.SheetFragment;
import app.MilaFen;

/**
 * Splash screen shown while logging in. Shows a loading animation,
 * or a retry button when loading failed.
 */
public class SplashFragment extends SheetFragment {

    private AppStartViewModel viewModel;
    private FragmentSplashBinding binding;
    private NoNetworkBinding includedBinding;
    /**
     * Created in onCreateView; showLoadingState and showContentState use it without a null check,
     * so they must run only after the view exists.
     */
    private LoadingAnimator splashController = null;
    private boolean viewReady = false;

    /**
     * Stops the login helper before the loading animation is shown again.
     */
    private void onRetryClick(View v) {
        viewModel.startNetworkCheck();
        showLoadingState();
    }

    /**
     * Handles loading state changes: 1 shows the retry view,
     * 2 hides the progress and moves to the next step.
     */
    private void onVmStateChanged(Integer vmState) {
        Log.d("SplashFragment:", "vmState changed to "+vmState);
        // The step LiveData is shared, so a change is handled only while the view model's fragment
        // tag matches this fragment.
        String tag = viewModel.getFragmentTag();
        if(!tag.equals(getTag())){
            // this is not our result
            return;
        }

        if(vmState != null) {
            // Step values other than 1 and 2 are ignored.
            switch(vmState) {
                case 1:
                    showContentState();
                    break;
                case 2:
                    viewModel.getProgressVisible().setValue(false);
                    showLoadingState();
                    // move to next step
                    viewModel.getNavigation().setValue(4);
                    break;
            }
        }
   }

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putString("name", "splash");
        fragment.setArguments(args);
        return fragment;
    }

    public SplashFragment() {
        // Required empty public constructor
    }

    private void showLoadingState() {
        binding.splashLayout.setVisibility(View.VISIBLE);
        binding.controlsContainer.setVisibility(View.VISIBLE);
        binding.noNetworkLayout.getRoot().setVisibility(View.GONE);
        binding.loadingScreenLayout.setVisibility(View.VISIBLE);
        splashController.start();
    }

    private void showContentState() {
        binding.splashLayout.setVisibility(View.VISIBLE);
        splashController.stop();
        binding.loadingScreenLayout.setVisibility(View.GONE);
        binding.controlsContainer.setVisibility(View.GONE);
        binding.noNetworkLayout.getRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        if(!loading || !viewReady){
            // only starts when view is created and loading is true
            return;
        }
        // hide progress bar
        viewModel.getProgressVisible().setValue(false);
        // When the session should be refreshed, navigation goes straight on and the loading
        // animation is never started.
        if(MilaFen.getInstance().shouldRefreshSession()){
            viewModel.getNavigation().setValue(4);
        } else {
            showLoadingState();
            viewModel.startNetworkCheck();
        }
    }

    @Override
    public void refresh() {
        try {
            Integer state = viewModel.getStep().getValue();
            // A null step unboxes to a NullPointerException, which the catch logs.
            if (state == 1) {
                viewModel.getProgressVisible().setValue(true);
            }
        } catch (Exception e) {
            Log.d("", ""+e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            this.viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentSplashBinding.inflate(inflater, container, false);
        includedBinding = binding.noNetworkLayout;
        FrameLayout v = binding.getRoot();
        splashController = new LoadingAnimator(getContext(), binding.milafenProgress);
        includedBinding.noNetworkRetryButton.setOnClickListener((view) -> onRetryClick(view));
        viewModel.getStep().observe(getViewLifecycleOwner(), (vmState) -> onVmStateChanged((Integer) vmState));
        // Set last so setLoading acts only after binding and splashController exist.
        viewReady = true;
        return v;
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Called when the Fragment is no longer started.  This is generally
     * tied to {@link Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
