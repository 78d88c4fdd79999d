/*
 * Confirms a purchase with a four-digit PIN or with biometrics, and shows the product name, price
 * and payment method taken from the intent extras. Typed digits are drawn as four dots. The fourth
 * digit, or a fingerprint callback routed through onPinEvent, reaches handleFinished, which
 * decides between a retry warning, a logout dialog and success. Success sets RESULT_OK, marks
 * purchased and finishes. A later onResume finishes again when purchased is set. The lifecycle
 * order matters: onCreate enables fingerprint, onStart may turn it off, and onResume wires the
 * confirm button only if it is still on.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.MilaFen;
import config.FeatureFlags;
import app.crypto.JsonHelper;
import app.databinding.AcceptPurchaseBinding;
import app.dialog.MessageDialog;
import app.model.Account;
import app.prefs.VirtualConsumerManager;
import app.model.purchase.ProductGroup;
import app.barcode3.BiometricHelper;
import app.barcode3.FormatUtils;
import app.barcode3.KeyboardUtils;
import app.barcode3.MerchantLogoCache;
import app.barcode3.PaymentTypeResources;
import app.barcode3.StatusBarColors;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class AcceptPurchaseActivity extends AppCompatActivity {

    /**
     * Entry i of this array pairs with entry i of DOT_CIRCLE_IDS; updateDots and resetDots index
     * both with 0 to 3, so each needs four entries.
     */
    private static final int[] PIN_DOT_IDS = {R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};
    private static final int[] DOT_CIRCLE_IDS = {R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle};
    /**
     * Registered as a field initializer because a launcher must be registered before the activity
     * reaches STARTED; ChangePinActivity's result is handed to onChangePinResult.
     */
    final ActivityResultLauncher resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> dispatchChangePinResult(this, result));
    /**
     * onCreate hides the logo view when the cache returns no bitmap; this callback makes the view
     * visible again.
     */
    final MerchantLogoCache.MerchantLogoCallback logoListener = () -> showShopLogo();
    private AcceptPurchaseBinding binding;
    private MerchantLogoCache imageLoader;
    private ImageView shopLogo;
    private View[] dotViews;
    private View[] dotCircles;
    private Account selectedAccount;
    private ProductGroup purchaseObject;
    private boolean fingerprintEnabled = false;
    private BiometricHelper pinHelper;
    /**
     * Counts failed fingerprint attempts for the warning text; refreshFingerprintState sets it
     * back to zero on each onStart.
     */
    private int attemptCount = 0;
    /**
     * Set by finishWithSuccess and read by onResume, so a purchase that has already been confirmed
     * is not asked for again.
     */
    private boolean purchased = false;
    private Animation blinkAnimation;
    private String shopLogoUrl = null;
    /**
     * Holds the last PIN-failure warning, so that the TextWatcher keeps that warning while the
     * field is cleared or typed into.
     */
    private String errorText;

    private void readIntentExtras() {
        // API 33 added the typed getSerializableExtra(name, Class); older versions need the
        // untyped call and a cast. A missing extra leaves the field null in both cases.
        if (Build.VERSION.SDK_INT >= 33) {
            selectedAccount = getIntent().getSerializableExtra("selected_account", Account.class);
            purchaseObject = getIntent().getSerializableExtra("PURCHASEOBJECT", ProductGroup.class);
        } else {
            selectedAccount = (Account) getIntent().getSerializableExtra("selected_account");
            purchaseObject = (ProductGroup) getIntent().getSerializableExtra("PURCHASEOBJECT");
        }
    }

    /**
     * The result comes back through resultLauncher: OK clears the warning, and CANCELED restarts
     * at the app-start screen.
     */
    private void openChangePin() {
        Intent intent = new Intent(this, ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EnableBackButton", false);
        intent.putExtra("FromAcceptPurchase", true);
        resultLauncher.launch(intent);
    }

    /**
     * message is the typed PIN when caller is "pin" and the biometric status message when caller
     * is "finger". Only the exact "biometric_check_success" message counts as success here.
     * Otherwise a PIN passes when getIntOption returns 0. If it returns 2, for example, the
     * warning shows 2 in place of {attempt} and the field is emptied.
     */
    private synchronized void handleFinished(String message, String caller) {
        "handleFinished ".concat(caller);

        try {
            boolean finish = false;
            if (message.equals("biometric_check_success")) {
                finish = true;
            }
            // A failed fingerprint while fingerprint is enabled only counts the attempt and clears
            // the PIN; the session is not checked on this path.
            if (!finish && (fingerprintEnabled && caller.equals("finger"))) {
                attemptCount++;
                String dlgMessage = getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(attemptCount));
                binding.txtWarning.setText(dlgMessage);
                binding.txtWarning.setVisibility(View.VISIBLE);
                binding.pinEdit.setText("");
                updateDots("");
                return;
            }
            // Callers other than "pin" keep 4, so a fingerprint failure that reaches here with
            // fingerprint disabled takes the failure branch and shows 4.
            int numAttempts = 4;
            if (caller.equals("pin")) {
                numAttempts = MilaFen.getInstance().getIntOption(message);
            }
            if (!(finish || numAttempts == 0)) {
                if (numAttempts != 4) {
                    "Pin is not ok. Pin fail count is ".concat(String.valueOf(numAttempts));
                }
                // An expired session ends with the logout dialog instead of another attempt.
                if (MilaFen.getInstance().getConsumerSession().isSessionExpired()) {
                    logout();
                    return;
                } else {
                    String dlgMessage = getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(numAttempts));
                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.txtWarning.setText(dlgMessage);
                    // Stored before the field is cleared on the next line: that setText fires
                    // beforeTextChanged, which keeps the warning only while it equals errorText.
                    errorText = dlgMessage;
                    binding.pinEdit.setText("");
                    updateDots("");
                    return;
                }
            }
            // Only biometric success resets the consumer session status and the warning; a PIN
            // that passes with 0 goes straight to finishWithSuccess.
            if (finish) {
                MilaFen.getInstance().getConsumerSession().resetStatus();
                binding.txtWarning.setText("");
                binding.txtWarning.setVisibility(View.GONE);
            }
            finishWithSuccess();
        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "*** Exception in HandleFinished ***", e);
        }
    }

    private synchronized void logout() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        try {
            // The dismiss listener, not a button handler, drives the next step, so any way of
            // closing the dialog continues to onLogoutConfirmed.
            MessageDialog.show(
                    getSupportFragmentManager(),
                    0,
                    R.string.dlg_pin_logout_message
            ).setOnDismissListener(dialog -> onLogoutConfirmed(dialog));
        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "Exception " + e.getMessage());
        }
    }

    private synchronized void finishWithSuccess() {
        // purchased is set first, so that if the activity resumes before it is gone, onResume
        // finishes it again. RESULT_OK has to be set before finish() for the caller to receive it.
        purchased = true;
        setResult(RESULT_OK);
        MilaFen.getInstance().getConsumerSession().refreshSession();
        finish();
    }

    private void focusPin() {
        // Runs 300 ms after resetPin posts it; the exception is caught because the activity may
        // already be closing by then.
        try {
            if (binding.pinEdit != null) {
                KeyboardUtils.showKeyboard(this, binding.pinEdit);
            }
        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "Exception when focusing pin, maybe activity has been closed", e);
        }
    }

    private void onLogoutConfirmed(DialogInterface dialog) {
        // A virtual consumer is marked unverified and sent back to app start; any other consumer
        // must set a new PIN.
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            MilaFen.getInstance().setConsumerVerified(false);
            MilaFen.getInstance().refreshSession();
            openAppStart();
            return;
        }
        openChangePin();
    }

    private void onChangePinResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            clearError();
            return;
        }
        if (result.getResultCode() == RESULT_CANCELED) {
            openAppStart();
        }
    }

    /**
     * Static bridge used by the launcher lambda to reach the private handler.
     */
    public static void dispatchChangePinResult(AcceptPurchaseActivity acceptPurchaseActivity, ActivityResult result) {
        acceptPurchaseActivity.onChangePinResult(result);
    }

    private void showShopLogo() {
        shopLogo.setVisibility(View.VISIBLE);
    }

    private void onPinAreaClick(View view) {
        resetPin();
    }

    private void onPinFieldClick(View view) {
        resetPin();
    }

    /**
     * Status codes: -3 shows the PIN area and resets the PIN; -1 is ignored; 1 goes to
     * handleFinished as a fingerprint result; 7 or 9 shows the message and turns fingerprint off.
     * -2 shows the message and then falls through. Any other code reaches the final check, which
     * shows the message only after at least one failed fingerprint attempt.
     */
    private void onPinEvent(int status, String statusMessage) {
        if (status != -3) {
            if (status != -2) {
                if (status != -1) {
                    if (status == 1) {
                        handleFinished(statusMessage, "finger");
                        return;
                    } else if (status == 7 || status == 9) {
                        binding.txtWarning.setText(statusMessage);
                        binding.txtWarning.setVisibility(View.VISIBLE);
                        disableFingerprint();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                binding.txtWarning.setText(statusMessage);
                binding.txtWarning.setVisibility(View.VISIBLE);
            }
        } else {
            binding.mainPinTableArea.setVisibility(View.VISIBLE);
            binding.pinDots.setVisibility(View.VISIBLE);
            resetPin();
            return;
        }
        if (attemptCount > 0) {
            binding.txtWarning.setVisibility(View.VISIBLE);
            binding.txtWarning.setText(statusMessage);
        }
    }

    private void onFingerprintClick(BiometricHelper.AuthCallback callback, View view) {
        // Nothing happens if biometrics are no longer usable; otherwise the keyboard is hidden
        // before the prompt opens.
        if (pinHelper.canUseBiometrics(this)) {
            KeyboardUtils.hideKeyboard(this, binding.pinEdit);
            pinHelper.authenticate2(callback);
        }
    }

    public void resetPin() {
        binding.pinEdit.setText("");
        updateDots("");
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        // Focusing and showing the keyboard are posted 300 ms later on the main looper rather than
        // done at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            focusPin();
        }, 300L);
    }


    void clearError() {
        binding.txtWarning.setText("");
        binding.txtWarning.setVisibility(View.GONE);
    }


    /**
     * Every dot goes inactive and only the first circle blinks, marking position one as the next
     * digit.
     */
    private void resetDots() {
        for (int i = 0; i < 4; i++) {
            dotViews[i].setBackgroundResource(R.drawable.dot_disable);
            dotCircles[i].clearAnimation();
            dotCircles[i].setVisibility(View.INVISIBLE);
        }
        dotCircles[0].startAnimation(blinkAnimation);
        dotCircles[0].setVisibility(View.VISIBLE);
    }

    private void showPurchaseDetails() {
        // The product name and price appear only when the default variant has JSON, and the
        // payment icon and name only when an account was passed in.
        JSONObject defaultVariant = purchaseObject.getDefaultVariant().getJsonObject();

        if (defaultVariant != null) {

            // The prompt depends on fingerprintEnabled, which is why disableFingerprint calls this
            // method again to switch the text.
            String message = fingerprintEnabled ? getString(R.string.accept_purchase_pin_finger) : getString(R.string.pin_for_purchase);
            binding.txtMessage.setText(message);

            String shopDetailString;
            shopDetailString = JsonHelper.getName(defaultVariant);
            PaymentTypeResources.setHtmlText(shopDetailString, binding.shopDetailName);
            updatePrice(defaultVariant);
        }
        if (selectedAccount != null) {
            int drawableId = PaymentTypeResources.getInstance().getPaymentLogo(selectedAccount.getAccountType());
            Drawable drawable = null;
            // A drawable id of 0 means no logo, and the icon is then cleared with null.
            if (drawableId != 0) {
                drawable = ContextCompat.getDrawable(this, drawableId);
            }
            binding.leftIcon.setImageDrawable(drawable);

            String textEntry = PaymentTypeResources.getInstance().getPaymentName(selectedAccount.getAccountType(),
                    this);
            binding.paymentMethodName.setText(textEntry);
        }
    }

    @Override
    public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }

    private void setBackResult() {
        Intent resultIntent = new Intent();

        // The extra lets the caller tell a back press apart from other cancelled results.
        resultIntent.putExtra("back_pressed", true);

        setResult(RESULT_CANCELED, resultIntent);
    }

    private void openAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task before app start
        // opens at stage 7.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AcceptPurchaseBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        // The consumer session is cleared on each creation, before any PIN or fingerprint check
        // happens.
        MilaFen.getInstance().clearConsumerSession();

        pinHelper = new BiometricHelper(this, this);

        shopLogoUrl = getIntent().getStringExtra("ExternalShopLogo");
        // The logo is shown only when a URL extra is present; a null bitmap from the cache hides
        // the view until logoListener makes it visible.
        if (shopLogoUrl != null) {
            if (imageLoader == null) imageLoader = MerchantLogoCache.getInstance(this);
            shopLogo = (ImageView) findViewById(R.id.accept_purchase_logo);
            Bitmap img = imageLoader.loadLogo(shopLogoUrl, shopLogo, 0L, logoListener);
            if (img == null) {
                shopLogo.setVisibility(View.GONE);
            } else {
                shopLogo.setImageBitmap(img);
            }
        }

        readIntentExtras();

        binding.mainPinTableArea.setOnClickListener(this::onPinAreaClick);
        binding.pinEdit.setOnClickListener(this::onPinFieldClick);
        binding.pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Starting to type clears any warning except the last PIN-failure message.
                if (!binding.txtWarning.getText().toString().equals(errorText)) {
                    binding.txtWarning.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDots(s.toString());
                // The fourth character triggers the check; updateDots has already reset the dots
                // because the length is 4.
                if (s.length() >= 4) {
                    handleFinished(s.toString(), "pin");
                }
            }
        });
        binding.txtWarning.setVisibility(View.GONE);

        dotViews = new View[PIN_DOT_IDS.length];
        this.dotCircles = new View[DOT_CIRCLE_IDS.length];
        for (int i = 0; i < PIN_DOT_IDS.length; i++) {
            dotViews[i] = findViewById(PIN_DOT_IDS[i]);
            this.dotCircles[i] = findViewById(DOT_CIRCLE_IDS[i]);
        }

        // Starts enabled; refreshFingerprintState in onStart can only turn it off, so this line is
        // what re-enables it for each new instance.
        fingerprintEnabled = true;
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_dots);
        resetDots();
        resetPin();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * For "12", dots 1 and 2 turn active, circle 3 blinks and circle 4 stays hidden. For length 4
     * all four turn active and resetDots clears them at once. Anything longer fills all four
     * without a reset, since only a length of exactly 4 triggers it.
     */
    private void updateDots(String pin) {
        for (int i = 0; i < 4; i++) {
            if (i >= pin.length()) {
                dotViews[i].setBackgroundResource(R.drawable.dot_disable);
                dotCircles[i].setVisibility(View.INVISIBLE);
                dotCircles[i].clearAnimation();
                if (i == pin.length()) {
                    dotCircles[i].setVisibility(View.VISIBLE);
                    dotCircles[i].startAnimation(blinkAnimation);
                }
            } else {
                dotViews[i].setBackgroundResource(R.drawable.dot_active);
                dotCircles[i].clearAnimation();
                dotCircles[i].setVisibility(View.INVISIBLE);
            }
        }
        if (pin.length() == 4) {
            resetDots();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A completed purchase finishes at once, keeping the RESULT_OK set earlier; otherwise the
        // fingerprint button is wired and the PIN is reset.
        if (purchased) {
            // Purchase has already been completed
            finishActivity();
        } else {
            setupFingerprint();
            resetPin();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshFingerprintState();
        showPurchaseDetails();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fingerprint stays on only when biometrics are usable and the value checked equals 1. For a
     * verified consumer that value is getSessionTimeout(); for an unverified one the account type
     * is set to 1 and the value taken as 1. This method only ever turns the flag off. It also
     * resets attemptCount and shows the PIN area.
     */
    private void refreshFingerprintState() {
        pinHelper.initialize(this);
        if (!pinHelper.canUseBiometrics(this)) {
            fingerprintEnabled = false;
        } else {
            int biometricSetting;
            if (MilaFen.getInstance().isConsumerVerified()) {
                biometricSetting = MilaFen.getInstance().getSessionTimeout();
            } else {
                MilaFen.getInstance().setAccountType(1);
                biometricSetting = 1;
            }
            if (biometricSetting != 1) {
                fingerprintEnabled = false;
            }
        }
        attemptCount = 0;
        if (fingerprintEnabled) {
            binding.fingerPrintConfirmArea.setVisibility(View.VISIBLE);
        } else {
            binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        }
        binding.mainPinTableArea.setVisibility(View.VISIBLE);
        binding.pinDots.setVisibility(View.VISIBLE);
    }

    public void setupFingerprint() {
        // Nothing is wired when fingerprint is off, so the confirm button keeps its layout
        // visibility.
        if (!fingerprintEnabled)
            return;

        pinHelper.initialize(this);
        // Biometric callbacks are routed through onPinEvent, which maps their status codes.
        BiometricHelper.AuthCallback callback = (status, statusMessage) -> onPinEvent(status, statusMessage);

        if (pinHelper.canUseBiometrics(this)) {
            binding.confirmButton.setVisibility(View.VISIBLE);
            binding.confirmButton.setOnClickListener(view -> onFingerprintClick(callback, view));
        }
    }

    public void disableFingerprint() {
        // Reached from onPinEvent for status 7 or 9; the prompt text is refreshed so it no longer
        // mentions fingerprint.
        binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        fingerprintEnabled = false;
        showPurchaseDetails();
    }

    private void updatePrice(JSONObject variant) {
        String net;
        String vat;
        String currency;
        String summaryprice;

        // A loaded product group prices by the selected account and takes only the currency from
        // the variant, with no VAT line.
        if (purchaseObject.isLoaded()) {
            currency = JsonHelper.getCurrency(variant);
            summaryprice = FormatUtils.formatAmount(this, purchaseObject.getPrice(selectedAccount), currency);
            binding.shopDetailPrice.setText(summaryprice);
            binding.shopDetailVat.setText("");
        } else if (variant != null) {
            net = JsonHelper.getAmount(variant);
            currency = JsonHelper.getCurrency(variant);
            vat = JsonHelper.getAmountVatPercent(variant);
            // An empty amount leaves both price and VAT blank. Without an account the price label
            // shows the pay-type choice title instead.
            if (!net.isEmpty()) {
                if (selectedAccount != null) {
                    summaryprice = JsonHelper.getPricePerType(variant, selectedAccount.getAccountType());
                    summaryprice = FormatUtils.formatPriceWithCurrency(summaryprice, currency);
                    new StringBuilder().append("new price: ").append(summaryprice);
                    binding.shopDetailPrice.setText(summaryprice);
                    if (vat.isEmpty()) {
                        binding.shopDetailVat.setText("");
                    } else if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                        binding.shopDetailVat.setText("");
                    } else {
                        // A VAT of "24", for example, is inserted in place of {vat}; an empty VAT
                        // or the HIDE_VAT_ELEMENTS flag leaves the line blank.
                        binding.shopDetailVat.setText(getString(R.string.vat_string).replace("{vat}", vat));
                    }
                } else {
                    binding.shopDetailPrice.setText(R.string.pay_type_choice_title);
                    binding.shopDetailVat.setText("");
                }
            } else {
                binding.shopDetailPrice.setText("");
                binding.shopDetailVat.setText("");
            }
        }
    }
}
