package app.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Rejects a code, gift card number or PIN shorter than its minimum length. The text is checked as
 * typed, untrimmed.
 */
public class CouponValidator extends FieldValidator {
    private final int minLength;

    public CouponValidator(String errorMessage, int minLength) {
        super(errorMessage);
        this.minLength = minLength;
    }

    @Override
    public boolean validate(String input) {
        return input.length() >= minLength;
    }

    public boolean isValid(TextInputLayout layout) {
        return validate(layout);
    }

    /**
     * Checks the field as it is typed: its own error shows the message while the text is too
     * short.
     */
    public void attach(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                editText.setError(validate(s.toString()) ? null : getErrorMessage());
            }
        });
    }
}
