/*
 * TextInputLayout that keeps the EditText background's color filter unchanged when errors are set
 * or the drawable state changes. It captures the filter before the super call, which may tint the
 * background, and reapplies it afterwards. Error text still shows, but the field background is not
 * recolored.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

public class ValidatorTextInputLayout extends TextInputLayout {

    public ValidatorTextInputLayout(@NonNull Context context) {
        super(context);
    }

    public ValidatorTextInputLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidatorTextInputLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyColorFilter(ColorFilter colorFilter) {
        if (getEditText() == null || getEditText().getBackground() == null) {
            return;
        }
        getEditText().getBackground().setColorFilter(colorFilter);
    }

    /**
     * Returns null when there is no EditText or background. If a background exists but had no
     * filter, null is reapplied later, which clears any filter the super call added.
     */
    private ColorFilter getBackgroundDefaultColorFilter() {
        return (getEditText() == null || getEditText().getBackground() == null) ? null :
                DrawableCompat.getColorFilter(getEditText().getBackground());
    }

    @Override
    protected void drawableStateChanged() {
        ColorFilter backgroundDefaultColorFilter = getBackgroundDefaultColorFilter();
        // The filter must be captured before super runs, or the tinted filter would be the one
        // reapplied.
        super.drawableStateChanged();
        applyColorFilter(backgroundDefaultColorFilter);
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        ColorFilter backgroundDefaultColorFilter = getBackgroundDefaultColorFilter();
        super.setError(error);
        applyColorFilter(backgroundDefaultColorFilter);
    }
}
