/*
 * Wraps the view tree of the customer feedback activity layout, giving typed access to its toolbar
 * binding, its LinearLayout container and its page TabLayout. Callers either inflate the layout
 * through one of the two inflate overloads or pass an already inflated root to bind. Both paths
 * end in bind, which looks up the three required children and either returns a binding holding
 * them or throws a NullPointerException naming the first one it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class CustomerFeedbackBinding2 implements ViewBinding {
    public final ToolbarBinding appbar;
    public final LinearLayout container;
    public final TabLayout pageTabs;
    private final RelativeLayout root;

    private CustomerFeedbackBinding2(RelativeLayout root, ToolbarBinding appbar, LinearLayout container, TabLayout pageTabs) {
        this.root = root;
        this.appbar = appbar;
        this.container = container;
        this.pageTabs = pageTabs;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }

    public static CustomerFeedbackBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CustomerFeedbackBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToParent false and then added by hand, so bind
        // receives the inflated root itself; when attachToParent is true, parent must be non-null
        // or addView fails.
        View root = inflater.inflate(R.layout.activity_customer_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CustomerFeedbackBinding2 bind(View rootView) {
        int id;

        // id is reassigned before each lookup, in the order appbar, container, pageTabs, so on
        // failure it holds the ID of the first child not found.
        id = R.id.appbar;
        View view = ViewBindings.findChildViewById(rootView, R.id.appbar);
        if (view != null) {
            // The appbar child is wrapped in its own ToolbarBinding rather than kept as a plain
            // view.
            ToolbarBinding bind = ToolbarBinding.bind(view);
            id = R.id.container;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container);
            if (linearLayout != null) {
                id = R.id.pageTabs;
                TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.pageTabs);
                if (tabLayout != null) {
                    // rootView is cast to RelativeLayout, so a root of any other type throws
                    // ClassCastException here instead of the NullPointerException below.
                    return new CustomerFeedbackBinding2((RelativeLayout) rootView, bind, linearLayout, tabLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
