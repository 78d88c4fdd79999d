/*
 * Shows the terms of use in an embedded web fragment and returns RESULT_OK or RESULT_CANCELED to
 * the caller from the OK and cancel handlers. onCreate loads the license page in the default
 * language and attaches a load listener that drives the agree checkbox. onStart then sets up the
 * views by network state: offline it disables OK and hides the checkbox and its text, online it
 * hides the terms container and OK button and leaves the checkbox checked but disabled.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.databinding.TermsOfUseBinding;
import app.barcode3.LanguageUpdater;
import app.barcode3.LanguageUtil;
import app.barcode3.StatusBarColors;
import app.webshop.WebPageFragment;

import net.milafen.paikkuri.R;

public class TermsOfUseActivity extends AppCompatActivity {
    private TermsOfUseBinding binding;
    /**
     * Set when the page reports a page state and cleared on a load-state change; OK follows the
     * checkbox only while it is true.
     */
    private boolean pageLoaded = false;

    private void onAgreeToggled(CompoundButton buttonView, boolean isChecked) {
        // Before a page has loaded, toggling the checkbox leaves the OK button unchanged.
        if (pageLoaded)
            binding.okButton.setEnabled(isChecked);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TermsOfUseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        binding.acceptTermsText.setText(getString(R.string.accept_terms_of_use));
        // Starts disabled; neither listener method enables it.
        binding.agreeCheckBox.setEnabled(false);
        binding.agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeToggled(buttonView, isChecked));
        // For consumer country "ru" a different checkbox label is used.
        if (MilaFen.getInstance().getConsumerCountry().equals("ru")) {
            binding.agreeCheckBox.setText(R.string.loan_cb_agree);
        }
        TermsWebFragment webFragment = new TermsWebFragment();
        Bundle webArgs = new Bundle();
        // The arguments ask for the license command with the language code as its parameter, and
        // set_user_login is false.
        webArgs.putString("command", "license");
        String language = LanguageUtil.getDefaultLanguage();
        webArgs.putString("command_params", language);
        webArgs.putBoolean("set_user_login", false);
        webFragment.setArguments(webArgs);
        // The listener must be set before the transaction commits, so that it receives the first
        // load events.
        webFragment.setLoadListener(createWebCallback());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webFragment, "termsActivity").commit();
    }

    public void onOkClick(View view) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            binding.okButton.setEnabled(false);
            binding.agreeCheckBox.setVisibility(View.GONE);
            binding.acceptTermsText.setVisibility(View.GONE);
        } else {
            binding.acceptTermsText.setVisibility(View.GONE);
            binding.termsContainer.setVisibility(View.GONE);
            binding.agreeCheckBox.setChecked(true);
            binding.agreeCheckBox.setEnabled(false);
            binding.okButton.setVisibility(View.GONE);
        }
    }

    WebPageFragment.LoadStateListener createWebCallback() {
        return new WebPageFragment.LoadStateListener() {
            @Override
            public void onPageStateChanged(int newState, String url) {
                binding.agreeCheckBox.setVisibility(View.VISIBLE);
                pageLoaded = true;
                binding.agreeCheckBox.setEnabled(false);
                // If the box was unchecked, checking it while pageLoaded is true runs
                // onAgreeToggled, which enables OK.
                binding.agreeCheckBox.setChecked(true);
            }

            @Override
            public void onLoadStateChanged(int newState) {
                // Disables the checkbox and stops it from driving OK until the next page-state
                // event.
                pageLoaded = false;
                binding.agreeCheckBox.setEnabled(false);
            }
        };
    }

    /**
     * Static so the fragment manager can recreate it without an outer activity instance.
     */
    public static class TermsWebFragment extends WebPageFragment {
        // links to hsl.fi open in an external browser
        @Override
        public boolean shouldOverrideUrl(String url) {
            // Returning true marks the URL as handled here; false leaves it to WebPageFragment.
            if (url != null && url.contains("hsl.fi")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }
    }
}
