/*
 * Lets the user enter a coupon code and sends it to the server as the consumer value
 * "consumer_str_coupon". A text watcher enables the submit button only while the validator accepts
 * the input. On submit the form is hidden and a spinner shown until onCouponResponse switches to
 * the success view or back to the form with an error. After success, the same button acts as a
 * back button: its label is what decides this.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.barcode3.ErrorHandler;
import app.barcode3.KeyboardUtils;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.databinding.ActivityCodeCouponBinding;
import app.model.Response2;
import app.validation.CouponValidator;

import net.milafen.paikkuri.R;

/**
 * Coupon code input screen
 */

public class CouponCodeActivity extends AppCompatActivity {

    /**
     * Built in onCreate with the invalid-code message. Used both for live button enabling and
     * again on submit.
     */
    private CouponValidator validator;
    private EditText codeInput;
    private ActivityCodeCouponBinding binding;

    private void showSuccessState() {
        binding.TableLayout.setVisibility(View.GONE);
        binding.couponSuccessTextview.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.couponProgressBar.progressSpinner.setVisibility(View.GONE);
        binding.waitForLoading.setVisibility(View.GONE);
    }

    /**
     * The button's label sets its role. Once it reads the back label, set after a successful
     * submit, the tap closes the screen instead of submitting again.
     */
    private void onSubmitClick(View view) {
        String btnNext = getResources().getString(R.string.nav_common_button_back);
        if (binding.couponCodeButton.getText().equals(btnNext)) {
            onBackPressed();
        } else if (validator.isValid(binding.couponTextlayout)) {
            String code = codeInput.getText().toString();
            submitCoupon(code);
        }
    }

    /**
     * Done, Next or an Enter key-down only hide the keyboard and consume the event; the code is
     * not submitted from here.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (
                (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
        ) {
            KeyboardUtils.hideKeyboard(this, codeInput);
            return true;
        }
        return false;
    }

    /**
     * On success, RESULT_OK is set for the caller, the success text shown and the button turned
     * into a back button. On failure the form comes back and the button is enabled again so the
     * user can retry.
     */
    private boolean onCouponResponse(Response2 rsp) {
        hideLoading();

        if (rsp.isAccepted()) {
            setResult(RESULT_OK);
            showSuccessState();
            binding.couponCodeButton.setEnabled(true);
            binding.couponCodeButton.setText(R.string.nav_common_button_back);

        } else {
            showFormState();
            binding.couponCodeButton.setEnabled(true);
            ErrorHandler.handleError(getSupportFragmentManager(), this, rsp);
        }
        return true;
    }

    private void showFormState() {
        binding.TableLayout.setVisibility(View.VISIBLE);
        binding.couponSuccessTextview.setVisibility(View.GONE);
    }

    private void showLoading() {
        binding.couponProgressBar.progressSpinner.setVisibility(View.VISIBLE);
        binding.waitForLoading.setVisibility(View.VISIBLE);
    }

    private void submitCoupon(String code) {
        // Spaces around the code are removed before sending; the case is already upper because of
        // the AllCaps filter set in onCreate.
        code = code.trim();
        // Disabling the button stops a second submit until the response arrives.
        binding.couponCodeButton.setEnabled(false);
        binding.couponSuccessTextview.setVisibility(View.GONE);
        binding.TableLayout.setVisibility(View.GONE);
        showLoading();
        MilaFen.getInstance().getConsumerSession().setConsumerValue("consumer_str_coupon", code, rsp -> this.onCouponResponse(rsp));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityCodeCouponBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        if (binding.couponTextlayout.getEditText() != null) {
            codeInput = binding.couponTextlayout.getEditText();
        }
        validator = new CouponValidator(getString(R.string.invalid_coupon_code),
                3);
        binding.waitForLoading.setVisibility(View.GONE);
        binding.couponProgressBar.progressSpinner.setVisibility(View.GONE);
        // Turns typed letters to upper case as they are entered, so the validator and the server
        // see upper-case codes.
        codeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Starts disabled; the text watcher enables it once the input is valid.
        binding.couponCodeButton.setEnabled(false);
        binding.couponCodeButton.setOnClickListener(this::onSubmitClick);

        codeInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (validator.isValid(binding.couponTextlayout)) {
                    binding.couponCodeButton.setEnabled(true);
                } else {
                    binding.couponCodeButton.setEnabled(false);
                    // Invalid input also hides any success text from an earlier submit.
                    binding.couponSuccessTextview.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        codeInput.setOnEditorActionListener(this::onEditorAction);
    }
}
