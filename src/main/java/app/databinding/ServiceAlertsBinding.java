/*
 * Gives typed access to the service alerts screen's list, its pull-to-refresh container and two
 * included sections, each wrapped in its own nested binding. Only the three-argument inflate
 * exists, so callers always state a parent and whether to attach. bind resolves the children in
 * order and stops at the first one missing. It reuses the root itself as contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ServiceAlertsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final NoSubjectsBinding noSubjectsToFollow;

  /**
   * This is the same object as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ServiceSwitchesBinding servicesButtons;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceAlertsBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView alertsList,
      @NonNull NoSubjectsBinding noSubjectsToFollow, @NonNull ConstraintLayout contentLayout,
      @NonNull ServiceSwitchesBinding servicesButtons, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.contentLayout = contentLayout;
    this.servicesButtons = servicesButtons;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root. With attachToParent true, a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_service_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceAlertsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    missingId: {
      id = R.id.alerts_list;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.no_subjects_to_follow;
      View noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsToFollow == null) {
        break missingId;
      }
      // This runs before services_buttons and swiperefresh are looked up, so anything
      // NoSubjectsBinding.bind throws ends binding before those checks.
      NoSubjectsBinding binding_noSubjectsToFollow = NoSubjectsBinding.bind(noSubjectsToFollow);

      // No lookup is made and id is not changed here. contentLayout is the root cast directly,
      // which fails with ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.services_buttons;
      View servicesButtons = ViewBindings.findChildViewById(rootView, id);
      if (servicesButtons == null) {
        break missingId;
      }
      ServiceSwitchesBinding binding_servicesButtons = ServiceSwitchesBinding.bind(servicesButtons);

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new ServiceAlertsBinding((ConstraintLayout) rootView, alertsList,
          binding_noSubjectsToFollow, contentLayout, binding_servicesButtons, swipeRefresh);
    }
    // id holds the last id assigned, which is always the failed lookup, since the contentLayout
    // step sets none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
