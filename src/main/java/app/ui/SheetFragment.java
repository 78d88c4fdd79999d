/*
 * Fragment base whose refresh and setLoading hooks do nothing unless subclasses override them.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public abstract class SheetFragment extends Fragment {
    public void refresh() {
    }

    public void setLoading(boolean isLoading) {
    }
}
