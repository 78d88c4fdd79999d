/*
 * Binds the service search fragment layout, a RelativeLayout root with a background image, a
 * RecyclerView and a SearchView. It also holds two included layouts, which get bindings of their
 * own. inflate builds R.layout.fragment_service_search and passes the root to bind. bind looks up
 * each child by ID, wraps the two included views with ToolbarActionsBinding.bind and
 * ManageFabsBinding.bind, and builds the binding once all lookups succeed. The first missing ID
 * ends bind with a NullPointerException naming it. containerLayout is the root itself, not a
 * looked-up child.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ServiceSearchFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds a nested binding rather than a view, so views inside the included layout are reached
   * through this binding instead of directly.
   */
  @NonNull
  public final ToolbarActionsBinding appbar;

  @NonNull
  public final ManageFabsBinding mngFab;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final ImageView serviceSearchBackgroundImage;

  @NonNull
  public final RecyclerView siListView;

  @NonNull
  public final SearchView siSearchWidget;

  private ServiceSearchFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarActionsBinding appbar, @NonNull ManageFabsBinding mngFab,
      @NonNull RelativeLayout containerLayout,
      @NonNull ImageView serviceSearchBackgroundImage, @NonNull RecyclerView siListView,
      @NonNull SearchView siSearchWidget) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.mngFab = mngFab;
    this.containerLayout = containerLayout;
    this.serviceSearchBackgroundImage = serviceSearchBackgroundImage;
    this.siListView = siListView;
    this.siSearchWidget = siSearchWidget;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters. Attaching is separate, so bind always gets the
    // inflated root, and a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_service_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceSearchFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.appbar;
      // Found as a plain View because it is handed to its own binding class in the next step. The
      // null check here covers only the include's root, not the views inside it.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarActionsBinding binding_appbar = ToolbarActionsBinding.bind(appbar);

      id = R.id.mng_fab;
      View mng_fab = ViewBindings.findChildViewById(rootView, id);
      if (mng_fab == null) {
        break missingId;
      }
      ManageFabsBinding binding_mngFab = ManageFabsBinding.bind(mng_fab);

      // The root is cast here, after both includes are bound. A wrong root type throws
      // ClassCastException before the remaining three lookups run.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.serviceSearchBackgroundImage;
      ImageView serviceSearchBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (serviceSearchBackgroundImage == null) {
        break missingId;
      }

      id = R.id.si_list_view;
      RecyclerView siListView = ViewBindings.findChildViewById(rootView, id);
      if (siListView == null) {
        break missingId;
      }

      id = R.id.siSearchWidget;
      SearchView siSearchWidget = ViewBindings.findChildViewById(rootView, id);
      if (siSearchWidget == null) {
        break missingId;
      }

      // rootView is cast again for the private root, so containerLayout and getRoot() return the
      // same RelativeLayout.
      return new ServiceSearchFragmentBinding((RelativeLayout) rootView, binding_appbar,
          binding_mngFab, containerLayout, serviceSearchBackgroundImage, siListView,
          siSearchWidget);
    }
    // For example, a layout without si_list_view but with the earlier views present leaves id at
    // R.id.si_list_view, and the message ends in id/si_list_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
