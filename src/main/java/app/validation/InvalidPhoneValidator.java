package app.validation;

import android.util.Patterns;

/**
 * Rejects text that is not a phone number. An empty field is left to EmptyFieldValidator.
 */
public class InvalidPhoneValidator extends FieldValidator {

    public InvalidPhoneValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean validate(String input) {
        return input.isEmpty() || Patterns.PHONE.matcher(input).matches();
    }
}
