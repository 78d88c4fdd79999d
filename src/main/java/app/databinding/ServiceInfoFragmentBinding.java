/*
 * Binds the service_info_fragment layout: a ConstraintLayout root holding a RecyclerView list, a
 * SwipeRefreshLayout and an included no-subjects view wrapped by NoSubjectsBinding. The only entry
 * points are bind and a three-argument inflate that ends in bind. bind throws a
 * NullPointerException naming the first missing child.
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

public final class ServiceInfoFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final NoSubjectsBinding noSubjectsToFollow;

  /**
   * The same object as the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceInfoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alertsList, @NonNull NoSubjectsBinding noSubjectsToFollow,
      @NonNull ConstraintLayout rootContainer, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.rootContainer = rootContainer;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoFragmentBinding bind(@NonNull View rootView) {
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
      // NoSubjectsBinding.bind runs its own three lookups inside the included view, so a missing
      // card or text there throws with that inner identifier rather than one from this layout.
      NoSubjectsBinding binding_noSubjectsToFollow = NoSubjectsBinding.bind(noSubjectsToFollow);

      // Taken from the root by cast, with no lookup. Because it comes before the swiperefresh
      // lookup, a root of the wrong type throws ClassCastException before the refresh view is
      // checked.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new ServiceInfoFragmentBinding((ConstraintLayout) rootView, alertsList,
          binding_noSubjectsToFollow, rootContainer, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ServiceInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters here; a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.service_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
