package app.validation;

import android.util.Patterns;

/**
 * Rejects text that is not an email address. An empty field is left to EmptyFieldValidator.
 */
public class InvalidEmailValidator extends FieldValidator {

    public InvalidEmailValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean validate(String input) {
        return input.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches();
    }
}
