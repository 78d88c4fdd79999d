package app.barcode3;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.google.android.material.textfield.TextInputLayout;

import net.milafen.paikkuri.R;

import app.MilaFen;
import app.validation.EmptyFieldValidator;
import app.validation.InvalidPhoneValidator;
import app.validation.ValidatorChain;

public class PhoneNumberValidator {

    /**
     * These defaults remain when no prefix asset or country code overrides them.
     */
    private String phonePrefix = "+358";
    private String language = "fi";

    private final ValidatorChain validator;

    public PhoneNumberValidator() {
        // Needs a non-null context when constructed.
        Context context = MilaFen.getInstance().getContext();

        InvalidPhoneValidator invalidPhoneValidator = new InvalidPhoneValidator(context.getResources().getString(R.string.text_validator_invalid_phone));
        EmptyFieldValidator emptyFieldValidator = new EmptyFieldValidator(context.getResources().getString(R.string.text_validator_field_empty));

        validator = new ValidatorChain();
        validator.add(invalidPhoneValidator);
        validator.add(emptyFieldValidator);

        loadPhonePrefix();
    }

    private boolean validateLayout(TextInputLayout layout) {
        return validator.validate(layout);
    }


    private void formatEditText(TextInputLayout layout) {
        if (layout.getEditText() != null) {
            layout.getEditText().setText(normalizePhone(layout.getEditText().getText().toString()));
        }
    }

    private void loadPhonePrefix() {
        // normalizePhone calls equals on this value, so a null country code makes it throw.
        language = MilaFen.getInstance().getCountryCode();

        String phonePrefix = AssetsPropertyReader.getInstance().getPhonePrefix();
        if (phonePrefix != null && !phonePrefix.isEmpty()) {
            this.phonePrefix = phonePrefix;
        }
    }

    public String normalizePhone(String phone) {
        // 1. Normalize the phone number (using {@link PhoneNumberUtils})
        StringBuffer phoneBuffer = new StringBuffer(PhoneNumberUtils.stripSeparators(phone));

        // 2. Finland normalization: replace a leading zero with the phone prefix
        if (language.equals("fi")) {
            // Example: "040 123 4567" strips to "0401234567" (10 characters), which becomes
            // "+358401234567". The substring needs a prefix no longer than 10 characters.
            if (phoneBuffer.length() > 0
                    && phoneBuffer.charAt(0) != '+'
                    && phoneBuffer.length() == 10
                    && !phoneBuffer.substring(0, phonePrefix.length()).equals(phonePrefix)
                    && phoneBuffer.charAt(0) == '0') {
                phoneBuffer = phoneBuffer.replace(0, 1, phonePrefix);
            }
        }
        // 3. Russia normalization: replace a leading 8 with the phone prefix
        else if (language.equals("ru")){
            // Example with prefix "+7": "89161234567" (11 digits) becomes "+79161234567". Any
            // other length is left unchanged.
            if(phoneBuffer.length() == 11 && phoneBuffer.charAt(0) == '8') {
                phoneBuffer.deleteCharAt(0);
                phoneBuffer = phoneBuffer.insert(0, phonePrefix);
            }
        }

        return phoneBuffer.toString();
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    /**
     * Rewrites the field with the normalized number before validating, so the user sees it even
     * when validation fails.
     */
    public boolean validatePhone(TextInputLayout editTextLayout) {
        formatEditText(editTextLayout);
        boolean validationResult = validateLayout(editTextLayout);
        return validationResult;
    }
}
