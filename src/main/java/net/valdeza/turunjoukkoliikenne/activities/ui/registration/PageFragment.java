/*
 * Base page for the registration pager that stores its pager position, which stays -1 until the
 * host assigns one.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.fragment.app.Fragment;

abstract class PageFragment extends Fragment {
    private int pageIndex = -1;

    int getPageIndex() {
        return pageIndex;
    }

    void setPageIndex(int index) {
        this.pageIndex = index;
    }
}
