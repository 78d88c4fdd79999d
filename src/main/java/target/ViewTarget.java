/*
 * A Target that also exposes a View through getView().
 */
package target;

import android.view.View;

public interface ViewTarget extends Target {
	View getView();
}
