/*
 * Base fragment that holds paging state (total, position, limit) and a title. It offers empty
 * hooks for retry, refresh, reset, query changes, visibility, page selection and show/hide, which
 * subclasses override as needed. By default it creates plain BoughtProduct items and reports that
 * it cannot load more.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.fragment.app.Fragment;

import app.model.BoughtProduct;
import app.model.ProductCatalog;

public abstract class BaseFragment extends Fragment {

    public interface Listener {

        void onComplete();
    }

    private int total;
    private int position;
    private String title;
    private int limit;

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return position;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Subclasses may override this to return a specialised BoughtProduct.
     */
    public BoughtProduct createItem() {
        return new BoughtProduct();
    }

    public void bindTransaction(ProductCatalog t) {

    }

    public void onRetry() {

    }

    public void onRefresh() {

    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns false, so paging stays off unless a subclass overrides this.
     */
    public boolean canLoadMore() {
        return false;
    }

    /**
     * The lock is the fragment instance. An override does not inherit the synchronized modifier
     * unless it declares it again.
     */
    public synchronized void onReset() {

    }

    public void onVisibilityChanged(boolean isVisible) {

    }

    public synchronized void onQueryChanged(String query) {

    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Package-private and empty, so only subclasses in this package can hook a completion
     * listener.
     */
    void attachListener(Listener listener) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void onPageSelected(boolean isLeft, int position) {

    }

    public void onSelect() {

    }

    public void onHide() {

    }
}
