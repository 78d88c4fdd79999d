/*
 * Shows an about page in a web fragment above a build-info card that the toolbar help button shows
 * and hides. onCreate adds the fragment only on a fresh start and passes it the launch extras with
 * command set to "about". onStart fills the card once with an app/version line and the login
 * identity. The loading text serves as the marker that the card has not been filled yet.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.PermissionConstants;
import app.databinding.AboutBinding;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.webshop.WebExternalPageFragment;

import net.milafen.paikkuri.R;

public class AboutActivity extends AppCompatActivity {

    private AboutBinding binding;
    private String loadingText;
    private WebExternalPageFragment aboutFragment = null;

    private void onToggleClick(View view) {
        toggleVisibility();
    }

    /**
     * Switches between VISIBLE and INVISIBLE, so the card keeps its layout space and the views
     * around it do not move.
     */
    private void toggleVisibility() {
        if (binding.buildInfoCard != null) {
            if (binding.buildInfoCard.getVisibility() == View.VISIBLE) {
                binding.buildInfoCard.setVisibility(View.INVISIBLE);
            } else {
                binding.buildInfoCard.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super lets this activity's resources follow the
        // language that LanguageUpdater applies.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AboutBinding.inflate(getLayoutInflater());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
        }

        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        // On recreation the fragment manager restores the fragment itself, so no second one is
        // added; aboutFragment then stays null and onStart skips its visibility call.
        if (savedInstanceState == null) {
            aboutFragment = new WebExternalPageFragment();
            aboutFragment.setDomainCheck(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, aboutFragment, "aboutActivity").commit();

            Bundle args = getIntent().getExtras();
            // Launch extras are passed on; without any extras an empty bundle carries only the
            // command.
            if (args == null) args = new Bundle();
            args.putString("command", "about");
            aboutFragment.setArguments(args);
        }

        // The label keeps this text until onStart replaces it, which is how onStart tells whether
        // the info still has to be built.
        loadingText = getResources().getString(R.string.dlg_loading_message);
        binding.buildInfo.setText(loadingText);
        binding.toolbar.helpButton.setOnClickListener(this::onToggleClick);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (aboutFragment != null) {
            aboutFragment.onVisibilityChanged(true);
        }

        // Compared by content, so later starts neither rebuild the text nor hide a card the user
        // has opened.
        if (binding.buildInfo.getText().equals(loadingText)) {

            String appVersionString = String.format("%s/%s (Android/%s)", "Ticket-App", "3.4.15", PermissionConstants.androidVersion) +
                    " BUILD: 399\n";

            String userIdentity = MilaFen.getInstance().getLoginIdentity();

            // Strip the virtual account wrapping from the identity
            if (userIdentity.contains("@virtual.transit.example")) {
                userIdentity = userIdentity.replace("virtual+", "");
                userIdentity = userIdentity.replace("@virtual.transit.example", "");
            }

            appVersionString = " " + appVersionString + " " + userIdentity;

            binding.buildInfo.setText(appVersionString);
            // Starts hidden once filled; the help button reveals it.
            binding.buildInfoCard.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the (empty) options menu be displayed.
        return true;
    }

}
