package app.barcode3;

import android.content.Context;

import androidx.core.content.ContextCompat;

import net.milafen.paikkuri.R;

public abstract class ColorResolver {
    /**
     * Returns a resolved color value from ContextCompat.getColor, not a resource id, despite
     * resId. An unknown name returns 0, which is a fully transparent color. A null name throws in
     * the switch. Colors resolve against the given context's configuration, so night resources
     * apply when active.
     */
    public static int getColorByName(Context context, String colorName) {
        int resId = 0;
        switch (colorName) {
            case "highlight":
                resId = ContextCompat.getColor(context, R.color.highlight);
                break;
            case "critical":
                resId = ContextCompat.getColor(context, R.color.critical);
                break;
            case "warning":
                resId = ContextCompat.getColor(context, R.color.warning);
                break;
            case "secondary":
                resId = ContextCompat.getColor(context, R.color.secondary);
                break;
            case "main":
                resId = ContextCompat.getColor(context, R.color.app_main_text_tint);
                break;
            case "green":
                resId = ContextCompat.getColor(context, R.color.green);
                break;
            case "success":
                resId = ContextCompat.getColor(context, R.color.success);
                break;
            case "white":
                resId = ContextCompat.getColor(context, R.color.white);
                break;
            case "black":
                resId = ContextCompat.getColor(context, R.color.black);
                break;
            case "blue":
                resId = ContextCompat.getColor(context, R.color.blue);
                break;
            case "red":
                resId = ContextCompat.getColor(context, R.color.red);
                break;
            case "yellow":
                resId = ContextCompat.getColor(context, R.color.yellow);
                break;
        }

        return resId;
    }
}
