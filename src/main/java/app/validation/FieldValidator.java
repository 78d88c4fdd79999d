package app.validation;

import android.content.res.Resources;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import net.milafen.paikkuri.R;

import app.barcode3.Validator;

/**
 * Checks the text of an input layout and shows this validator's own message on it when the text
 * is not accepted. The plain rule takes any text that is not empty.
 */
public class FieldValidator implements Validator {
    private final String errorMessage;

    public FieldValidator(Resources resources) {
        this(resources.getString(R.string.text_validator_field_empty));
    }

    protected FieldValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean validate(String input) {
        return !input.isEmpty();
    }

    /**
     * A valid field has its error cleared, so a chain leaves the message of the first failing
     * validator.
     */
    public boolean validate(TextInputLayout layout) {
        EditText editText = layout.getEditText();
        String text = editText == null ? "" : editText.getText().toString();
        if (validate(text)) {
            layout.setError(null);
            layout.setErrorEnabled(false);
            return true;
        }
        layout.setError(errorMessage);
        return false;
    }

    protected String getErrorMessage() {
        return errorMessage;
    }
}
