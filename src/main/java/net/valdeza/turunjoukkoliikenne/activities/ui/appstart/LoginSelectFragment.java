/*
 * Shows the login-method chooser at app start and routes each choice to another screen by posting
 * integer navigation values to the activity-scoped AppStartViewModel. Google sign-in, when its
 * feature flag is on, hands the account to the view model. Each time the sheet is shown,
 * setLoading restyles the purchase-without-registration button for a virtual account in use, shows
 * the region row only when several property files exist, and starts a server-info check when none
 * is cached. setLoading acts only after onCreateView has bound the views.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.ui.SheetFragment;
import app.databinding.LoginMethodBinding;
import app.barcode3.AssetsPropertyReader;
import app.barcode3.FormatUtils;
import config.FeatureFlags;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.MilaFen;
import milafen.MilafenLayer;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.paikkuri.R;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Fragment for selecting the login method
 */
public class LoginSelectFragment extends SheetFragment {

    private AppStartViewModel viewModel;
    private LoginMethodBinding binding;
    /**
     * Set from the consumer identity near the end of onCreateView and read by setLoading to look
     * up the country name.
     */
    private String filename = "";
    /**
     * true from the end of onCreateView until onDestroy; setLoading does nothing outside that
     * window.
     */
    private boolean viewCreated = false;

    private boolean hasVirtualAccount() {
        return MilaFen.getInstance().getConsumerSession().isVirtualAccount();
    }

    /**
     * Callback for checkServerInfo: it reads the status code, ignores it and returns true for
     * every response.
     */
    private static boolean dismissResult(Response2 response) {
        response.getStatusCode();
        return true;
    }

    private void openHelp(View view) {
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "login");
        startActivity(helpIntent);
    }

    /**
     * The account is passed straight to the shared view model, which handles the rest of the
     * sign-in.
     */
    private void onGoogleSignIn(GoogleSignInAccount account) {
        viewModel.handleGoogleSignIn(account);
    }

    public static LoginSelectFragment newInstance() {
        LoginSelectFragment fragment = new LoginSelectFragment();
        Bundle args = new Bundle();
        args.putString("name", "loginSelect");
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Bound to changeRegionButton; openVirtualLogin posts 14, and the guest path posts 13.
     */
    private synchronized void openEmailLogin(View ignoredV) {
        viewModel.getNavigation().setValue(12);
    }

    private synchronized void openVirtualLogin(View ignoredV) {
        viewModel.getNavigation().setValue(14);
    }

    private synchronized void openGuestLogin() {
        viewModel.getNavigation().setValue(13);
    }

    /**
     * Adapts the View-based click listener of loginButton to the no-argument openGuestLogin.
     */
    private synchronized void onGuestLoginClick(View ignoredV) {
        openGuestLogin();
    }

    @Override
    public void setLoading(boolean activate) {
        new StringBuilder().append("activate ").append(activate);
        if (activate && viewCreated) {
            // Both a virtual account and a virtual consumer in use are required before the button
            // is relabelled and tinted.
            if (hasVirtualAccount() && VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                String showTickets = getResources().getString(R.string.show_tickets);
                binding.purchaseWithoutRegButton.setText(showTickets);
                int[] color = {ContextCompat.getColor(requireActivity(), R.color.green)};
                // The tint list has a single entry, for the enabled state only.
                int[][] states = {{android.R.attr.state_enabled}};
                ColorStateList colorStateList = new ColorStateList(states, color);
                binding.purchaseWithoutRegButton.setBackgroundTintList(colorStateList);
            }
            // hide region layout if there is only one property file
            ArrayList<Properties> props = AssetsPropertyReader.getInstance().getPropertyFiles();
            if (props.size() > 1) {
                binding.regionLayout.setVisibility(View.VISIBLE);
                if (!filename.isEmpty()) {
                    String language = MilaFen.getInstance().getCurrentLanguage();
                    String countryName = AssetsPropertyReader
                            .getInstance().getCountryName(requireContext(), filename, language);
                    binding.txtRegion.setText(countryName);
                }
            } else {
                binding.regionLayout.setVisibility(View.GONE);
            }

            // MilafenLayer is initialised before the check, which runs only while no server info
            // is cached.
            if (!MilaFen.getInstance().isServerInfoAvailable()) {
                MilafenLayer.init(getContext());
                MilaFen.getInstance().checkServerInfo(LoginSelectFragment::dismissResult);
            }
        }
    }

    @Override
    public void refresh() {
        // Only shows the progress indicator; it posts no navigation.
        if (viewModel != null) {
            viewModel.getProgressVisible().setValue(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Activity-scoped, so this is the same AppStartViewModel instance that LoginFragment
            // uses.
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
        binding = LoginMethodBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        setLogoForScreenHeight(root);
        if (FeatureFlags.getInstance().isEnabled("SHOW_PARTNER_LOGO")) {
            binding.landingPartnerLogo.setVisibility(View.VISIBLE);
        } else {
            binding.landingPartnerLogo.setVisibility(View.GONE);
        }

        binding.loginButton.setOnClickListener(this::onGuestLoginClick);
        binding.infoTextView.setVisibility(View.GONE);
        binding.txtRegion.setText(filename);
        LinearLayout h = root.findViewById(R.id.help_button);
        if (h != null) {
            h.setVisibility(View.VISIBLE);
            h.setOnClickListener(this::openHelp);
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN")) {
            binding.googleSignInView.setOnGoogleSignInCompleteListener(this::onGoogleSignIn);
            binding.googleSignInView.setResultRegistry(requireActivity().getActivityResultRegistry());
            binding.googleSignInView.updateSpinner();
            binding.googleSignInView.setVisibility(View.VISIBLE);
        } else {
            binding.googleSignInView.setVisibility(View.GONE);
        }

        binding.changeRegionButton.setOnClickListener(this::openEmailLogin);

        Context ctx = getContext();
        if (ctx != null) {
            FormatUtils.tintDrawables(binding.loginButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(ctx, R.color.app_button_icon_color));
        }

        // The button is hidden when HIDE_VIRTUAL_LOGIN is on or virtual consumers are supported,
        // and gets its click handler only in the visible case.
        if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")
                || VirtualConsumerManager.getInstance().isVirtualConsumerSupported()) {
            binding.purchaseWithoutRegButton.setVisibility(View.GONE);
        } else {
            binding.purchaseWithoutRegButton.setVisibility(View.VISIBLE);
            binding.purchaseWithoutRegButton.setOnClickListener(this::openVirtualLogin);
        }

        String identity = MilaFen.getInstance().getConsumerIdentity();
        if (identity != null && !identity.isEmpty()) {
            filename = identity;
        }

        // Set last so setLoading never reads an unbound binding.
        viewCreated = true;
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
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
     * heightPixels is divided by densityDpi / 160 in integer arithmetic. For example, 2340 px at
     * 420 dpi gives 2340 / 2 = 1170, which is above 790, so the full logo is used; 1280 px at 320
     * dpi gives 640 and the compact logo.
     */
    private void setLogoForScreenHeight(View root) {
        ImageView imageView = root.findViewById(R.id.landingProductLogo);

        int height = getResources().getDisplayMetrics().heightPixels;
        int density = getResources().getDisplayMetrics().densityDpi;
        int density160 = density / DisplayMetrics.DENSITY_DEFAULT;
        int dpi = height / density160;

        if (dpi > 790) {
            imageView.setImageResource(R.drawable.logo_full);
        } else {
            imageView.setImageResource(R.drawable.logo_compact);
        }
    }

}
