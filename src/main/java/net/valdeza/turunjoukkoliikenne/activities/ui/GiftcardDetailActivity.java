/*
 * Collects a gift card number and PIN and returns them to the caller as the RESULT_OK extras
 * "value" and "pin". The number can be typed or filled in from the travel card reader activity.
 * Two CouponValidator instances check the fields. One TextWatcher re-checks both after every edit,
 * and the save button is enabled only while both pass. Back returns RESULT_CANCELED.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;
import app.databinding.GiftcardDetailBinding;
import config.FeatureFlags;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.validation.CouponValidator;

import net.valdeza.turunjoukkoliikenne.activities.FoliTravelCardReaderActivity;
import net.milafen.paikkuri.R;

public class GiftcardDetailActivity extends AppCompatActivity {

    private GiftcardDetailBinding binding;
    private CouponValidator cardValidator;
    private CouponValidator pinValidator;
    private EditText cardNumberInput;
    private EditText pinInput;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. Results are delivered to onCardResult.
     */
    private final ActivityResultLauncher<Intent> cardReaderLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCardResult);
    private void launchCardReader() {
        Intent intent = new Intent(this, FoliTravelCardReaderActivity.class);
        // SINGLE_TOP reuses a reader instance already on top of the stack instead of stacking a
        // new one. The "foliGiftCard" extra is passed to the reader.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("foliGiftCard", true);
        cardReaderLauncher.launch(intent);
    }

    private void onCardResult(ActivityResult result) {
        // Only an OK result that carries data is used. A missing "card_number" extra leaves the
        // field unchanged.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            final String code = result.getData().getStringExtra("card_number");
            if (code != null) {
                binding.giftcardNumberEdit.setText(code);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // LanguageUpdater wraps the context before the base class stores it, so every resource
        // lookup in this activity goes through the wrapped context.
        super.attachBaseContext(LanguageUpdater.wrapContext(context));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An empty intent with RESULT_CANCELED tells the caller that nothing was entered.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = GiftcardDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(GiftcardDetailActivity.this, R.color.statusBarColor);
        // The button starts disabled. Only the text watcher enables it, once both fields validate.
        binding.saveButton.setEnabled(false);
        cardValidator = new CouponValidator(getString(R.string.gift_card_length_error), 17);
        pinValidator = new CouponValidator(getString(R.string.gift_card_pin_length_error), 3);

        // The fields are taken from the input layouts, and the shared text watcher is attached to
        // them below.
        if (binding.giftcardLayout.getEditText() != null) {
            cardNumberInput = binding.giftcardLayout.getEditText();
        }
        if (binding.giftcardPinLayout.getEditText() != null) {
            pinInput = binding.giftcardPinLayout.getEditText();
        }

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // The scan button is shown only when the feature flag is on and the device has an NFC
        // adapter. getDefaultAdapter returns null on devices without NFC.
        if (FeatureFlags.getInstance().isEnabled("TRAVELCARD_NFC_READING") && adapter != null) {
            binding.scanTcButton.setVisibility(View.VISIBLE);
        } else {
            binding.scanTcButton.setVisibility(View.GONE);
        }

        String title = getResources().getString(R.string.add_gift_card_title);
        binding.toolbar.toolbarTitle.setText(title);
        binding.giftcardNumberEdit.requestFocus();

        // Each validator is attached to its own edit field.
        cardValidator.attach(binding.giftcardNumberEdit);
        pinValidator.attach(binding.giftcardPinEdit);

        binding.scanTcButton.setOnClickListener(this::onScanClicked);
        binding.saveButton.setOnClickListener(this::onSubmitClicked);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // && short-circuits, so the PIN validator does not run while the card number
                // fails.
                if (cardValidator.validate(binding.giftcardLayout) && pinValidator.validate(binding.giftcardPinLayout)) {
                    binding.saveButton.setEnabled(true);
                } else {
                    binding.saveButton.setEnabled(false);
                }
            }
        };

        // The same watcher is attached to both fields, so editing either one re-checks both.
        cardNumberInput.addTextChangedListener(textWatcher);
        pinInput.addTextChangedListener(textWatcher);

        // An editor action on the number field moves focus to the PIN field.
        binding.giftcardNumberEdit.setOnEditorActionListener(this::onPinEditorAction);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void onScanClicked(View view) {
        launchCardReader();
    }

    private void onSubmitClicked(View view) {
        // The raw text is sent. The button could only be pressed after both validators passed.
        String cardNumber = binding.giftcardNumberEdit.getText().toString();
        String pin = binding.giftcardPinEdit.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("value", cardNumber);
        intent.putExtra("pin", pin);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean onPinEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Next, or an Enter key-down all move focus. Only ACTION_DOWN counts, so one Enter
        // press moves focus once. Returning true consumes the action. Anything else returns false
        // so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            binding.giftcardPinEdit.requestFocus();
            return true;
        }
        return false;
    }
}
