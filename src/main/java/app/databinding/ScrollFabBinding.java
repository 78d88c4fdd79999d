/*
 * Binds a RelativeLayout root to two required FloatingActionButtons. bind takes a view the caller
 * inflated, finds down_fab and then up_fab, and returns a binding holding both or throws naming
 * the first missing id. The fields are final references to the live buttons.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.milafen.paikkuri.R;

public final class ScrollFabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton downFab;

  @NonNull
  public final FloatingActionButton upFab;

  private ScrollFabBinding(@NonNull RelativeLayout rootView, @NonNull FloatingActionButton downFab,
      @NonNull FloatingActionButton upFab) {
    this.rootView = rootView;
    this.downFab = downFab;
    this.upFab = upFab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollFabBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // down_fab is looked up first, so if both buttons are absent the exception names down_fab.
      id = R.id.down_fab;
      FloatingActionButton downFab = ViewBindings.findChildViewById(rootView, id);
      if (downFab == null) {
        break missingId;
      }

      id = R.id.up_fab;
      // The generic lookup casts to FloatingActionButton; a view of another class under this id
      // throws ClassCastException.
      FloatingActionButton upFab = ViewBindings.findChildViewById(rootView, id);
      if (upFab == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout or this cast throws ClassCastException.
      return new ScrollFabBinding((RelativeLayout) rootView, downFab, upFab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
