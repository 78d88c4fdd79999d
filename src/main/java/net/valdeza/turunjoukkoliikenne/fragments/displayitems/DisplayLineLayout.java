/*
 * Shows a coloured line whose colour comes from the "color" field of a display item. The name is
 * looked up first as a named colour through ColorResolver, then parsed as a colour string, and the
 * app main colour is the fallback. onFinishInflate fixes the line view and default colour and must
 * run before setDisplayField. submit and clearPins toggle visibility, and hasPin always reports
 * true.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import pin.PinScreen;

import app.barcode3.ColorResolver;

public class DisplayLineLayout extends LinearLayout implements PinScreen {
    private View line;
    /**
     * -1 means unset until onFinishInflate resolves app_main_color.
     */
    private int defaultColor = -1;

    public DisplayLineLayout(Context context) {
        super(context);
    }

    public DisplayLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentType() {
        return 10;
    }

    /**
     * A resolver result of 0 means not found, so Color.parseColor is tried next; for example
     * "#FF0000" gives opaque red. An unparseable string leaves 0 and the default colour is used,
     * and a colour that really is 0 (transparent) also falls back to the default.
     */
    @Override
    public void setDisplayField(JSONObject data) {
        String color = data.optString("color", "");
        if (!color.isEmpty()) {
            int colorId = ColorResolver.getColorByName(getContext(), color);
            if (colorId == 0) {
                try {
                    colorId = Color.parseColor(color);
                } catch (Exception e) {
                }
            }
            if (colorId != 0) {
                line.setBackgroundColor(colorId);
            } else {
                line.setBackgroundColor(defaultColor);
            }
        } else {
            line.setBackgroundColor(defaultColor);
        }
    }

    @Override
    public void clearPins() {
        setVisibility(GONE);
    }

    /**
     * Always true, so this line is shown whenever its item is submitted.
     */
    @Override
    public boolean hasPin() {
        return true;
    }

    @Override
    public void submit() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        line = findViewById(R.id.line);
        if (defaultColor == -1) {
            defaultColor = ContextCompat.getColor(getContext(), R.color.app_main_color);
        }
    }

}
