/*
 * Stands in for a display item with nothing to show. Each PinScreen method is a no-op, hasPin
 * reports false, and getCurrentType returns 0, the same code as DisplayPlaceholderLayout.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONObject;

import pin.PinScreen;

public class DisplayNoneLayout extends LinearLayout implements PinScreen {

    public DisplayNoneLayout(Context context) {
        super(context);
    }

    public DisplayNoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayNoneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentType() {
        return 0;
    }

    @Override
    public void setDisplayField(JSONObject data) {
    }

    @Override
    public void clearPins() {
    }

    /**
     * Never reports a pin, so submit and clearPins have nothing to toggle.
     */
    @Override
    public boolean hasPin() {
        return false;
    }

    @Override
    public void submit() {
    }
}
