/*
 * Exposes the root View of a held view hierarchy.
 */
package app.view;

import android.view.View;

public interface ViewHolder {
    public View getRoot();
}
