/*
 * Receives Drawable callbacks named for a load's start, success and error.
 */
package target;

import android.graphics.drawable.Drawable;

public interface Target {
	void onError(Drawable errorDrawable);

	void onStart(Drawable placeholderDrawable);

	void onSuccess(Drawable result);
}
