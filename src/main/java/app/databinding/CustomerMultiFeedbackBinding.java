/*
 * Binds the activity_customer_multi_feedback layout to typed fields. inflate builds the view tree
 * and passes its root to bind, which finds the app bar, the ViewPager2 and the TabLayout by id and
 * keeps them in final fields, so callers reach them without further lookups. The app bar is itself
 * bound through ToolbarBinding, so its own children must also be present.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.milafen.paikkuri.R;

public final class CustomerMultiFeedbackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout pageTabs;

  private CustomerMultiFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding appBar, @NonNull ViewPager2 viewPager,
      @NonNull TabLayout pageTabs) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.viewPager = viewPager;
    this.pageTabs = pageTabs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerMultiFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerMultiFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with false lets the parent supply layout parameters while this
    // method controls attaching. When attachToParent is true, parent must not be null, or addView
    // fails.
    View root = inflater.inflate(R.layout.activity_customer_multi_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerMultiFeedbackBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // A missing child inside the app bar throws from ToolbarBinding.bind, and that message names
      // the child's id, not appbar.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      return new CustomerMultiFeedbackBinding((RelativeLayout) rootView, appBar, viewPager,
          pageTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
