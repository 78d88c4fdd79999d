/*
 * Gives typed access to the travel card list activity layout, rooted at a CoordinatorLayout
 * holding a RecyclerView list and an AppBarLayout. inflate creates the view tree and hands it to
 * bind, which also serves roots inflated elsewhere. bind succeeds only when both children are
 * found and otherwise throws a NullPointerException naming the missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.milafen.paikkuri.R;

public final class TravelcardListBinding implements ViewBinding {
    public final RecyclerView recyclerView;
    private final CoordinatorLayout root;
    public final AppBarLayout travelcardListAppbar;

    private TravelcardListBinding(CoordinatorLayout root, RecyclerView recyclerView, AppBarLayout travelcardListAppbar) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.travelcardListAppbar = travelcardListAppbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.root;
    }

    public static TravelcardListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TravelcardListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly, so the view returned is the inflated layout root
        // rather than parent; it is then added by hand when attachToParent is true, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_travelcard_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TravelcardListBinding bind(View rootView) {
        int id;

        // The list is looked up before the app bar, so if the RecyclerView is missing the message
        // names travelcard_list and the app bar is never searched.
        id = R.id.travelcard_list;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.travelcard_list);
        if (recyclerView != null) {
            id = R.id.travelcard_list_appbar;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.travelcard_list_appbar);
            if (appBarLayout != null) {
                // rootView is cast to CoordinatorLayout, so a root of another type throws
                // ClassCastException instead.
                return new TravelcardListBinding((CoordinatorLayout) rootView, recyclerView, appBarLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
