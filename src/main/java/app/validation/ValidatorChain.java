package app.validation;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its validators in the order they were added and stops at the first one that fails, so the
 * field shows that validator's message.
 */
public class ValidatorChain {
    private final List<FieldValidator> validators = new ArrayList<>();

    public void add(FieldValidator validator) {
        validators.add(validator);
    }

    public boolean validate(TextInputLayout layout) {
        for (FieldValidator validator : validators) {
            if (!validator.validate(layout)) {
                return false;
            }
        }
        return true;
    }
}
