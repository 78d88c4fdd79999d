/*
 * Shows a screen that offers registration or login, plus a back button, each leading to another
 * activity. onCreateView inflates the layout and binds the three buttons of the
 * registerForMorePaymentMethods group to openRegistration, openLogin and goBack. Besides the
 * binding, the fragment keeps no state.
 */
package app.webshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

import app.databinding.PaymentMethodsBinding;
import config.FeatureFlags;

public class StartOptionsFragment extends Fragment {

    private PaymentMethodsBinding binding;

    private void onRegisterClick(View view) {
        openRegistration();
    }

    private void onLoginClick(View view) {
        openLogin();
    }

    private void onBackClick(View view) {
        goBack();
    }

    public static StartOptionsFragment newInstance() {
        StartOptionsFragment fragment = new StartOptionsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /**
     * Navigate back to the previous screen
     */
    public void goBack() {
        // Uses the activity's own back handling, so the host decides whether this pops the
        // fragment or closes the activity.
        requireActivity().onBackPressed();
    }

    /**
     * Open the app start screen at stage 13.
    */
    public void openLogin() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        // No intent flags are added, so this screen stays on the back stack beneath the start
        // screen.
        intent.putExtra("appStartActivityNextStage", 13);
        startActivity(intent);
    }

    /**
     * Open registration window
     */
    public void openRegistration() {
        // Started without flags or extras, so this screen stays on the back stack beneath the
        // registration screen.
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        startActivity(intent);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentMethodsBinding.inflate(inflater, container, false);
        ScrollView root = binding.getRoot();

        // INVISIBLE hides the logo but keeps its layout space, so the buttons do not move up.
        if (FeatureFlags.getInstance().isEnabled("SHOW_MILAFEN_LOGO_IN_SETTINGS")) {
            binding.appLogo.setVisibility(View.INVISIBLE);
        }

        // Each button goes through a private click handler to the matching public method, which
        // can also be called directly.
        binding.registerForMorePaymentMethods.registerButton.setOnClickListener(view -> onRegisterClick(view));
        binding.registerForMorePaymentMethods.loginButton.setOnClickListener(view -> onLoginClick(view));
        binding.registerForMorePaymentMethods.backButton.setOnClickListener(view -> onBackClick(view));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
