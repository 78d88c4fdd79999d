/*
 * Shows a loan agreement document and records the user's consent with the online service. onCreate
 * renders the "ConsumerFile" attachment in a WebView and keeps the OK button disabled until the
 * consent checkbox is checked. OK sends the "LicenseKey" with a timestamp placeholder as a
 * consumer dictionary update, and the reply reaches accepts or rejects from ItemFilter through
 * onLoanSignResponse. An accepted reply whose keystore holds an entry for the key finishes with
 * RESULT_OK; cancel and back finish with RESULT_CANCELED.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.model.Response2;

import java.util.HashMap;
import java.util.Map;

import net.milafen.paikkuri.R;

import org.json.JSONException;

import app.databinding.LoanBinding;

import app.dialog.ProgressDialogHelper;
import app.dialog.MessageDialog;

import app.barcode3.StatusBarColors;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;

import app.MilaFen;

import app.callback.ItemFilter;

import app.model.Attachment;

public class LoanActivity extends AppCompatActivity implements ItemFilter  {

    private String licenseKey;
    private LoanBinding binding;
    private DialogFragment progressDialog;

    /**
     * Clearing the field lets the next showProgress open a fresh dialog.
     */
    private void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private Attachment getConsumerFile() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            //noinspection ConstantConditions
            return getIntent().getExtras().getSerializable("ConsumerFile", Attachment.class);

        //noinspection ConstantConditions
        return (Attachment) getIntent().getExtras().getSerializable("ConsumerFile");
    }

    private void onConsentToggled(CompoundButton button, boolean isChecked) {

        // The OK button follows the checkbox, so consent must be given before signing.
        binding.btnOk.setEnabled(isChecked);
    }

    private void onCheckboxClick(View view) {

        // Tapping anywhere in the agree row toggles the checkbox, which updates the OK button
        // through onConsentToggled.
        binding.cbAgree.toggle();
    }

    /**
     * Accepted responses reach accepts; others show the loan error, which also closes the progress
     * dialog.
     */
    private boolean onLoanSignResponse(Response2 statusObject) {
        return statusObject.isAccepted() ? accepts(statusObject) : rejects(statusObject);
    }

    private void showProgress() {

        // The null check keeps repeated OK taps from stacking progress dialogs.
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    @Override
    public boolean accepts(Response2 status) {

        dismissProgress();

        // Stays null when the keystore object or the key's entry is missing, because getJSONObject
        // and getString then throw JSONException; that case ends in rejects.
        String signedKey = null;
        try {
            signedKey = status.getJson().getJSONObject("consumer_dict_keystore").getString(licenseKey);
        } catch (JSONException e) {
            Log.e("LoanActivity", "onComplete: ", e);
        }

        if (status.isAccepted() && signedKey != null) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return rejects(status);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    public boolean rejects(Response2 status) {
        return showLoanError(status);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets RESULT_CANCELED and finishes after the default back handling has run.
        onCancelClick(null);
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoanBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        binding.btnOk.setEnabled(false);
        binding.cbAgree.setOnCheckedChangeListener(this::onConsentToggled);
        binding.agreeLayout.setOnClickListener(this::onCheckboxClick);

        licenseKey = getIntent().getExtras().getString("LicenseKey");

        Attachment attachment = getConsumerFile();
        // Null data renders an empty page; the bytes are decoded with the platform default
        // charset.
        byte[] data = attachment.getData();
        String html = "";
        if (data != null) {
            html = new String(data);
        }
        // Base URL and history URL are empty; the attachment's own MIME type is passed with UTF-8
        // as the encoding.
        binding.webView.loadDataWithBaseURL("", html, attachment.getMimeType(), "UTF-8", "");
    }

    public void onOkClick(View view) {

        showProgress();

        HashMap<String, Object> actions = new HashMap<>(1);
        // The one-entry map pairs the license key with the literal placeholder "{timestamp}".
        actions.put(licenseKey, "{timestamp}");
        MilaFen.getInstance().getConsumerSession().setConsumerDict(this::onLoanSignResponse, actions, "force_skip_cache");
    }

    public boolean showLoanError(Response2 status) {

        dismissProgress();

        // ErrorHandler gets the first chance, and the generic loan dialog appears only when it
        // reports false.
        if (!ErrorHandler.handleError(getSupportFragmentManager(), this, status)) {
            // Unhandled error
            MessageDialog.show(getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.loan_dlg_error_message);
        }
        // Returns true in every case, so rejects and the failure path of accepts also return true.
        return true;
    }
}
