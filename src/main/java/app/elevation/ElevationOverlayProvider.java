/*
 * Computes an elevation tint for surface colors. The Context constructor resolves theme
 * attributes, defaulting to disabled and color 0, and hands them with the display density to the
 * plain constructor. applyOverlayIfEnabled tints only when overlays are enabled and the color
 * matches the surface color. compositeOverlay layers the overlay color at an alpha that grows with
 * elevation, then optionally a faint accent.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
    /**
     * Math.round of 5.1 gives 5, so the accent is layered at alpha 5 of 255.
     */
    private static final int OVERLAY_ALPHA = (int) Math.round(5.1000000000000005d);
    private final int accentColor;
    private final int colorSurface;
    private final float displayDensity;
    private final boolean elevationOverlayEnabled;
    private final int overlayColor;

    public ElevationOverlayProvider(Context context) {
        this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false), MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0), MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0), MaterialColors.getColor(context, R.attr.colorSurface, 0), context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(boolean elevationOverlayEnabled, int overlayColor, int accentColor, int colorSurface, float displayDensity) {
        this.elevationOverlayEnabled = elevationOverlayEnabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.colorSurface = colorSurface;
        this.displayDensity = displayDensity;
    }

    private boolean isSurfaceColor(int color) {
        // Forcing full alpha means a translucent copy of the surface color still matches, provided
        // colorSurface itself is opaque.
        return ColorUtils.setAlphaComponent(color, 255) == this.colorSurface;
    }

    public float calculateOverlayAlpha(float elevation) {
        float density = this.displayDensity;
        // A zero or negative density or elevation gives no tint instead of dividing by zero or
        // taking a log below zero.
        if (density <= 0.0f || elevation <= 0.0f) {
            return 0.0f;
        }
        // Elevation in pixels is divided by density to get dp; with density 2 and elevation 8,
        // log1p(4) is about 1.609, times 4.5 plus 2 gives about 9.24, so the alpha is about 0.092,
        // capped at 1.
        return Math.min(((((float) Math.log1p(elevation / density)) * 4.5f) + 2.0f) / 100.0f, 1.0f);
    }

    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlpha = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(backgroundColor);
        // The background is made opaque before layering so the blend uses its full color; its
        // original alpha is put back afterwards.
        int blended = MaterialColors.layer(ColorUtils.setAlphaComponent(backgroundColor, 255), this.overlayColor, overlayAlpha);
        // An accent of 0, the default when the attribute is unresolved, skips the second layer, as
        // does an elevation that gave no overlay.
        if (overlayAlpha > 0.0f && this.accentColor != 0) {
            blended = MaterialColors.layer(blended, ColorUtils.setAlphaComponent(this.accentColor, OVERLAY_ALPHA));
        }
        // Restore the original alpha of the background.
        return ColorUtils.setAlphaComponent(blended, alpha);
    }

    public int applyOverlayIfEnabled(int backgroundColor, float elevation) {
        return (this.elevationOverlayEnabled && isSurfaceColor(backgroundColor)) ? compositeOverlay(backgroundColor, elevation) : backgroundColor;
    }

    public int compositeSurfaceOverlay(float elevation) {
        return applyOverlayIfEnabled(this.colorSurface, elevation);
    }

    public boolean isEnabled() {
        return this.elevationOverlayEnabled;
    }
}
