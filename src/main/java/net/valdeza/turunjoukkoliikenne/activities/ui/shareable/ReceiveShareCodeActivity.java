/*
 * Lets the user type, or receive through the "SHARECODE" intent extra, a share code that is
 * checked locally by CouponValidator and then submitted through ShareableViewModel. Progress comes
 * back as integer statuses on the view model's LiveData, and onStateChanged turns each one into UI
 * changes. The submit button's label acts as its mode: a press finishes the activity after
 * success, goes back after a rejection, and otherwise validates and submits. The share code stored
 * in the consumer session is cleared on back, on network failure, on rejection and on success with
 * an intent code. The result stays RESULT_CANCELED unless the code is accepted.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.MilaFen;
import app.validation.CouponValidator;
import app.databinding.CodeShareBinding;
import app.model.Response2;
import app.status.ResponseStatusParser;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.barcode3.ToastMessage;

import net.milafen.paikkuri.R;

import share.ShareableViewModel;

public class ReceiveShareCodeActivity extends AppCompatActivity {
    private CodeShareBinding binding;
    private ShareableViewModel viewModel;
    private CouponValidator ticketSelector;
    /**
     * Becomes true when the session state lists a pending "emailverify", which is also when the
     * code input gets disabled.
     */
    private boolean emailVerifyPending = false;
    private EditText codeInput;
    /**
     * Replaced by the intent extra, which is null when absent; the later null checks guard that
     * case.
     */
    private String shareCode = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back always clears the session's share code before leaving, and the exit-labelled button
        // in the rejected state also ends up here.
        MilaFen.getInstance().getConsumerSession().setShareCode(
                ""
        );
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CodeShareBinding.inflate(getLayoutInflater());
        View root = binding.getRoot();
        setContentView(root);

        StatusBarColors.setStatusBarColor2(
                this,
                R.color.statusBarColor
        );

        Intent intent = getIntent();
        if (intent != null) {
            shareCode = intent.getStringExtra("SHARECODE");
        }

        // The same validator checks couponTextlayout on prefill, on each edit and on submit, and
        // is built with the invalid-code message.
        ticketSelector = new CouponValidator(
                getString(R.string.invalid_share_code),
                3
        );
        if (binding.couponTextlayout.getEditText() != null) {
            codeInput = binding.couponTextlayout.getEditText();
        }
        binding.progressBar.loadingContainer.setVisibility(View.GONE);
        // AllCaps upper-cases typed letters, so entering "abc" yields "ABC" before validation sees
        // it.
        codeInput.setFilters(
                new InputFilter[]{new InputFilter.AllCaps()}
        );

        binding.waitForLoading.setVisibility(View.GONE);
        // The button stays disabled until a validity check passes, either for the prefilled code
        // or in afterTextChanged.
        binding.submitCodeButton.setEnabled(false);

        if (!emailVerifyPending) {
            java.util.List pending = MilaFen.getInstance().getConsumerSession().getState().getPendingVerifications();
            if (!pending.isEmpty()) {
                // A pending "emailverify" blocks input and shows the pending message both as a
                // toast and inline.
                if (pending.contains("emailverify")) {
                    codeInput.setEnabled(false);
                    String message = getString(R.string.common_emailverify_pending);
                    showMessageDialog(message);
                    showError(message);
                    emailVerifyPending = true;
                }
            }
        } else {
            codeInput.setEnabled(true);
        }

        // if code exists in intent, use that and let it be validated automatically ...
        if (shareCode != null && !shareCode.isEmpty()) {
            if (codeInput != null) {
                // The text watcher is attached further down, so this setText does not trigger it;
                // the validity check is therefore repeated by hand here.
                codeInput.setText(shareCode);

                if (ticketSelector.isValid(
                        binding.couponTextlayout
                )) {
                    binding.codeFailedTextview.setVisibility(View.GONE);
                    binding.submitCodeButton.setEnabled(true);
                }
            }
        }

        binding.submitCodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public synchronized void onClick(View view) {
                        // The button's current label decides the action: show_ticket means success
                        // already happened and exit means a rejection; any other label falls
                        // through to validation and submission.
                        String title = getResources().getString(R.string.show_ticket);
                        if (binding.submitCodeButton.getText().equals(title)) {
                            finish();
                        } else if (binding.submitCodeButton.getText().equals(
                                getResources().getString(R.string.dlg_exit_title)
                        )) {
                            // error shown, so the button goes back
                            onBackPressed();
                        } else if (ticketSelector.isValid(
                                binding.couponTextlayout
                        )) {
                            binding.codeFailedTextview.setVisibility(View.GONE);
                            showProgress();
                            // Submission is asynchronous; its outcome reaches this screen only
                            // through the status LiveData observed below.
                            viewModel.submitCouponCode(
                                    codeInput.getText().toString()
                            );
                        }

                    }
                }
        );

        codeInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit re-validates. A valid code enables the button and resets its
                        // label to the fetch text, which also takes it out of the exit or
                        // show-ticket mode. An invalid one disables the button and hides the
                        // success text.
                        if (ticketSelector.isValid(
                                binding.couponTextlayout
                        )) {
                            binding.submitCodeButton.setEnabled(true);
                            binding.submitCodeButton.setText(
                                    R.string.share_code_fetch_ticket
                            );
                        } else {
                            binding.submitCodeButton.setEnabled(false);
                            binding.codeSuccessTextview.setVisibility(View.GONE);
                        }
                    }
                }
        );
        this.viewModel = new ViewModelProvider(this).get(ShareableViewModel.class);
        viewModel.getStatusLiveData().observe(
                this,
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer state) {
                        onStateValue(state);
                    }
                }
        );
        // The default result; only the accepted status changes it to RESULT_OK.
        setResult(
                Activity.RESULT_CANCELED
        );
    }

    private void onStateChanged() {
        Response2 response;
        hideStatusViews();

        // The current value is read from the LiveData rather than passed in, and a null value
        // returns after the status views are already hidden.
        Integer state = (Integer) viewModel.getStatusLiveData().getValue();
        if (state == null) {
            return;
        }
        switch (state) {
            // waiting for the code details
            case 3:
                binding.codeFailedTextview.setVisibility(View.GONE);
                if (codeInput != null) {
                    // Input stays locked while the request is running; each of the other handled
                    // statuses re-enables it.
                    codeInput.setEnabled(false);
                }
                showProgress();
                break;
            // request failed
            case -1:
                response = viewModel.getLastResult();
                hideStatusViews();
                codeInput.setEnabled(true);
                // With no stored result, only the status views are hidden and input re-enabled; no
                // message is shown.
                if (response != null) {
                    // no network
                    if (response.getErrorCode() == 1) {
                        Log.e("ShareableAct", "onComplete. no net");
                        String ticketFromIntentNotFound = getResources().getString(R.string.web_page_error);
                        // The button is relabelled to fetch so the user can retry once
                        // connectivity returns.
                        binding.submitCodeButton.setEnabled(true);
                        binding.submitCodeButton.setText(
                                R.string.share_code_fetch_ticket
                        );
                        showError(ticketFromIntentNotFound);
                        if (shareCode != null) {
                            if (!shareCode.isEmpty()) {
                                MilaFen.getInstance().getConsumerSession().setShareCode(
                                        ""
                                );
                            }
                        }
                    } else {
                        // Other failures are mapped to text by response type; an empty or null
                        // text makes showError fall back to the generic invalid-code message
                        // before ErrorHandler.handleError gets the response.
                        String error = ErrorHandler.getErrorText(
                                response.getType(),
                                this
                        );
                        if (error != null && !error.isEmpty()) {
                            showError(error);
                        } else {
                            showError("");
                        }
                        ErrorHandler.handleError(
                                getSupportFragmentManager(),
                                this,
                                response
                        );
                    }
                }
                break;
            // code accepted
            case 4:
                hideStatusViews();
                showResultPanel();
                setResult(RESULT_OK);
                Intent intent;
                binding.submitCodeButton.setEnabled(true);
                // The show_ticket label makes the next press finish the activity.
                binding.submitCodeButton.setText(R.string.show_ticket);
                // The explanatory texts are hidden when the code came from the intent and shown
                // when it was typed; with a null shareCode their visibility is left unchanged.
                if (shareCode != null) {
                    if (!shareCode.isEmpty()) {
                        MilaFen.getInstance().getConsumerSession().setShareCode(
                                ""
                        );
                        binding.texts.setVisibility(View.GONE);
                    } else {
                        binding.texts.setVisibility(View.VISIBLE);
                    }
                }
                // A local broadcast reaches only receivers registered in this process with this
                // action string.
                intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
                intent.putExtra(
                        "WebShopFragment.PURCHASE_INTENT_ID",
                        "WebShopFragment.PURCHASE_ID"
                );
                LocalBroadcastManager.getInstance(
                        MilaFen.getInstance().getContext()
                ).sendBroadcast(intent);

                codeInput.setEnabled(true);

                // The activity closes 1500 ms after acceptance even if the show-ticket button is
                // never pressed.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },
                        1500
                );
                break;
            // code rejected with a message from the service
            case -2: {
                response = viewModel.getLastResult();
                ResponseStatusParser.ResponseStatus type = response.getType();
                hideStatusViews();
                binding.submitCodeButton.setText(
                        R.string.invalid_share_code
                );
                String errorText;
                // For error code 2118 the message carried in the response's status type is shown
                // as is; every other code is translated through ErrorHandler.
                if (response.getErrorCode() == 2118) {
                    errorText = type.getMessage();
                } else {
                    errorText = ErrorHandler.getErrorText(
                            type,
                            this
                    );
                }
                if (errorText != null && !errorText.isEmpty()) {
                    showError(errorText);
                } else {
                    showError("");
                }
                if (shareCode != null) {
                    if (!shareCode.isEmpty()) {
                        MilaFen.getInstance().getConsumerSession().setShareCode(
                                ""
                        );
                    }
                }
                codeInput.setEnabled(true);
                binding.submitCodeButton.setEnabled(true);
                // This overrides the label set just above, so the final label is the exit text,
                // and a press goes back unless an edit first resets it to fetch.
                binding.submitCodeButton.setText(
                        R.string.dlg_exit_title
                );
            }
            break;

            default:
                break;
        }
    }

    /**
     * The argument is ignored; onStateChanged fetches the value from the LiveData itself.
     */
    private void onStateValue(Integer state) {
        onStateChanged();
    }

    private void hideStatusViews() {
        binding.progressBar.loadingContainer.setVisibility(View.GONE);
        binding.waitForLoading.setVisibility(View.GONE);
    }

    private void showProgress() {
        binding.progressBar.loadingContainer.setVisibility(View.VISIBLE);
        binding.waitForLoading.setVisibility(View.VISIBLE);
    }

    private void showResultPanel() {
        binding.codeFailedTextview.setVisibility(View.GONE);
        binding.codeSuccessTextview.setVisibility(
                View.VISIBLE
        );
    }

    private void showError(String errorText) {
        // A null or empty text shows the generic invalid-code string, and the success text is
        // always hidden so the two never appear together.
        if (errorText == null || errorText.isEmpty()) {
            binding.codeFailedTextview.setText(
                    R.string.invalid_share_code
            );
        } else {
            binding.codeFailedTextview.setText(
                    errorText
            );
        }
        binding.codeFailedTextview.setVisibility(
                View.VISIBLE
        );
        binding.codeSuccessTextview.setVisibility(
                View.GONE
        );
    }

    public void showMessageDialog(String message) {
        // The message is shown as a toast through ToastMessage, with -1 passed for both extra
        // parameters.
        ToastMessage.getInstance().show(
                this,
                message,
                -1,
                -1
        );
    }
}
