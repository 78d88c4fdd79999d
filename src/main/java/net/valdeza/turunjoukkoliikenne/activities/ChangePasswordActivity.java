package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.databinding.ChangePasswordBinding;
import app.model.Response2;
import app.prefs.ResultCallback;
import app.validation.FieldValidator;

import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

/**
 * Changes the consumer's password with the old and the new one. Opened from the settings it
 * returns RESULT_OK when done. Opened by the start flow (state 15, the task cleared so this is its
 * root) it goes on to the main screen, or to a new PIN when the consumer has none yet, and back
 * goes to the login choice.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    private ChangePasswordBinding binding;
    private FieldValidator validator;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChangePasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        validator = new FieldValidator(getResources());
        binding.progressSpinner.getRoot().setVisibility(View.GONE);
        binding.textMessage.setVisibility(View.GONE);
        binding.buttonOk.setOnClickListener(this::onOkClick);
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startAppStart(7);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void onOkClick(View view) {
        // Both fields are checked so each shows its own message.
        boolean oldValid = validator.validate(binding.edOldPasswordInput);
        boolean newValid = validator.validate(binding.edNewPasswordInput);
        if (!oldValid || !newValid) {
            return;
        }
        binding.buttonOk.setEnabled(false);
        binding.textMessage.setVisibility(View.GONE);
        binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
        MilaFen.getInstance().getConsumerSession().updatePassword(this::onPasswordUpdated,
                binding.edPassword.getText().toString(), binding.edNewPassword.getText().toString(),
                "force_skip_cache");
    }

    private boolean onPasswordUpdated(Response2 response) {
        binding.progressSpinner.getRoot().setVisibility(View.GONE);
        binding.buttonOk.setEnabled(true);
        if (!response.isAccepted()) {
            // A wrong current password (8193, the consumerget's E1403) is this screen's own failure,
            // as ChangePinViewModel reads it, not a lost session for ErrorHandler to log out.
            if (response.getErrorCode() == 8193 || !ErrorHandler.handleError(getSupportFragmentManager(), this, response)) {
                binding.textMessage.setText(R.string.wrong_credentials);
                binding.textMessage.setVisibility(View.VISIBLE);
            }
            return false;
        }
        MilaFen.getInstance().getConsumerSession().setLostPasswordUsed(false);
        if (isTaskRoot()) {
            // The same choice as AppStartViewModel.canProceedLogin.
            startAppStart(MilaFen.getInstance().isConsumerReady() ? 16 : 10);
        } else {
            setResult(RESULT_OK);
        }
        finish();
        return true;
    }

    private void startAppStart(int stage) {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", stage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
