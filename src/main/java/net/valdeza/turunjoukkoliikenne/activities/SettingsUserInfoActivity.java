/*
 * Shows the signed-in user's login, phone number, consumer number and app version, with actions to
 * change the phone number, copy the consumer number and delete the account. onCreate hides the
 * consumer-number views, and onResume calls refreshContent, which reloads the texts from the
 * consumer session and reveals those views only when a number exists. Phone change runs
 * PhoneChangeActivity through an activity-result launcher, and phoneChangeInProgress blocks a
 * second launch until a result returns.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.databinding.SettingsUserInfoBinding;
import app.dialog.DeleteAccountDialog;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.milafen.paikkuri.R;

public class SettingsUserInfoActivity extends AppCompatActivity {
    private SettingsUserInfoBinding binding;
    /**
     * Cleared by onPhoneChangeResult for any result code, including a cancel.
     */
    private boolean phoneChangeInProgress = false;
    /**
     * Registered during construction, because the result API requires registration before the
     * activity is started.
     */
    private final ActivityResultLauncher<Intent> phoneChangeLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onPhoneChangeResult(result));

    private void copyConsumerNumber() {
        if (!binding.consumerNumber.getText().equals("")) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Spaces are stripped from the copied text, e.g. "1234 5678" is copied as "12345678".
            ClipData clipData = ClipData.newPlainText("Consumer_number", binding.consumerNumber.getText().toString().replace(" ", ""));
            cm.setPrimaryClip(clipData);
            Toast.makeText(getApplicationContext(), R.string.consumer_number_copied, Toast.LENGTH_LONG).show();
        }
    }

    private void showConsumerNumber() {
        String number = MilaFen.getInstance().getConsumerSession().getConsumerNumberValue();
        // A null or empty number leaves the views hidden as onCreate set them.
        if (number == null || number.isEmpty()) {
            return;
        }
        binding.consumerNumber.setText(number);
        binding.consumerNumberHeading.setVisibility(View.VISIBLE);
        binding.consumerNumber.setVisibility(View.VISIBLE);
        binding.copyConsumerNumberIcon.setVisibility(View.VISIBLE);
    }

    private void onPhoneChangeResult(ActivityResult result) {
        phoneChangeInProgress = false;
    }

    private void onDeleteAccountClicked(View view) {
        showDeleteAccountDialog();
    }

    private void onCopyClicked(View view) {
        copyConsumerNumber();
    }

    private void onChangePhoneClicked(View view) {
        // Stops a double tap from launching two phone-change screens.
        if (!phoneChangeInProgress) {
            phoneChangeInProgress = true;
            Intent intent = new Intent(this, PhoneChangeActivity.class);
            phoneChangeLauncher.launch(intent);
        }
    }

    private void showDeleteAccountDialog() {
        DeleteAccountDialog dialog = new DeleteAccountDialog();
        // The dialog is shown without a tag.
        dialog.show(getSupportFragmentManager(), null);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsUserInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        View deleteAccountButton = findViewById(R.id.btnDeleteAccount);
        deleteAccountButton.setOnClickListener(view -> onDeleteAccountClicked(view));
        binding.copyConsumerNumberIcon.setOnClickListener(view -> onCopyClicked(view));
        // The version label is built from constants as name followed by build number in
        // parentheses, formatted with the default locale.
        final String versionText = String.format(Locale.getDefault(), "%s (%d)", "3.4.15", 399);
        binding.versionNumber.setText(versionText);
        // The phone field only displays the number; changes go through the edit button.
        binding.settingsPhoneNumberEdit.setEnabled(false);
        binding.consumerNumberHeading.setVisibility(View.GONE);
        binding.consumerNumber.setVisibility(View.GONE);
        binding.copyConsumerNumberIcon.setVisibility(View.GONE);

        // The same label choice repeats in refreshContent, which also attaches the button's click
        // listener.
        if (MilaFen.getInstance().getConsumerSession().getPhoneNumber().isEmpty())
            binding.phoneEditIcon.setText(R.string.add_button_text);
        else
            binding.phoneEditIcon.setText(R.string.button_change);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refreshContent() {
        // Runs on every resume, so the label follows a phone number added or removed in
        // PhoneChangeActivity.
        if (binding.phoneEditIcon.getText() != null) {
            if (MilaFen.getInstance().getConsumerSession().getPhoneNumber().isEmpty())
                binding.phoneEditIcon.setText(R.string.add_button_text);
            else
                binding.phoneEditIcon.setText(R.string.button_change);
            binding.phoneEditIcon.setOnClickListener(view -> onChangePhoneClicked(view));
        }
        binding.settingsUserLoginEdit.setText(MilaFen.getInstance().getConsumerSession().getUserLogin());
        binding.settingsPhoneNumberEdit.setText(MilaFen.getInstance().getConsumerSession().getPhoneNumber());
        // Called last so the consumer-number views appear only after the other fields are filled.
        showConsumerNumber();
    }
}
