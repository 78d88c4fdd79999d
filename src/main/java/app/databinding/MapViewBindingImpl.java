/*
 * Concrete binding for activity_map_view. The constructor maps the inflated tree into a six-slot
 * array using the id-to-index table, passes the typed views up to MapViewBinding, then tags the
 * root and schedules a first binding pass. It binds no variables and observes no fields. The
 * dirty-flag methods only track whether that pass is still pending: invalidateAll sets the flag
 * and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.milafen.paikkuri.R;

public class MapViewBindingImpl extends MapViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is kept for
        // the root RelativeLayout, so R.id.mapView at 2 becomes bindings[2], which is cast to
        // WebView below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressSpinner, 1);
        sViewsWithIds.put(R.id.mapView, 2);
        sViewsWithIds.put(R.id.offlineView, 3);
        sViewsWithIds.put(R.id.offlineViewErrorTxt, 4);
        sViewsWithIds.put(R.id.noNetworkRetryButton, 5);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public MapViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 plus the five ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private MapViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which matches the empty onFieldChange. A
        // null in slot 1 yields a null progressSpinner instead of a LoadingBinding.
        super(bindingComponent, root, 0
            , (WebView) bindings[2]
            , (Button) bindings[5]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
            , bindings[1] != null ? LoadingBinding.bind((View) bindings[1]) : null
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root view's tag after mapBindings has read it; setRootTag then links root to
        // this binding instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and requests a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no variables to apply, executing bindings only clears the dirty flag.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and stores nothing, always reporting the variable as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
