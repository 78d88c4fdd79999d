package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.f0_2;
import androidx.core.content.ContextCompat;

public final class ResourceCompat {
    private ResourceCompat() {
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Drawables are loaded through f0_2's shared instance, while color state lists go through
     * ContextCompat.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return f0_2.get().getDrawable(context, resId);
    }
}
