/*
 * Resolves a color resource id through ContextCompat and applies the result to the given
 * activity's status bar.
 */
package app.barcode3;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public abstract class StatusBarColors {
	public static void setStatusBarColor2(Activity activity, int colorId) {
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
	}
}
