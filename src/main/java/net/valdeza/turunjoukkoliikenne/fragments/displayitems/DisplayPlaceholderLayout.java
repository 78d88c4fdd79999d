/*
 * Holds a slot in the display-item layout without content. It never changes its own visibility,
 * ignores its data, reports no pin, and returns type code 0, the same as DisplayNoneLayout, so
 * getCurrentType cannot tell the two apart.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONObject;

import pin.PinScreen;

public class DisplayPlaceholderLayout extends LinearLayout implements PinScreen {

    public DisplayPlaceholderLayout(Context context) {
        super(context);
    }

    public DisplayPlaceholderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayPlaceholderLayout(Context context, AttributeSet attrs, int defStyle) {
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
     * Always false; this layout never counts as having something to show.
     */
    @Override
    public boolean hasPin() {
        return false;
    }

    @Override
    public void submit() {
    }
}
