package app.validation;

import android.widget.EditText;

/**
 * Rejects an empty field.
 */
public class EmptyFieldValidator extends FieldValidator {

    public EmptyFieldValidator(String errorMessage) {
        super(errorMessage);
    }

    /**
     * For a plain EditText the message is shown with the EditText's own error.
     */
    public boolean isValid(EditText editText) {
        if (validate(editText.getText().toString())) {
            editText.setError(null);
            return true;
        }
        editText.setError(getErrorMessage());
        return false;
    }
}
