/*
 * Binds the activity_travelcard_topup layout, a ConstraintLayout root with one RecyclerView.
 * inflate builds the tree, and bind finds the list by id and keeps it and the root in final
 * fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class TravelCardTopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView travelCardProducts;

  private TravelCardTopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView travelCardProducts) {
    this.rootView = rootView;
    this.travelCardProducts = travelCardProducts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelCardTopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelCardTopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_travelcard_topup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelCardTopupBinding bind(@NonNull View rootView) {
    // The labeled block holds a single lookup. If travelCardProducts is not found, break lands on
    // the code after the block, which names that id in the NullPointerException.
    int id;
    missingId: {
      id = R.id.travelCardProducts;
      RecyclerView travelCardProducts = ViewBindings.findChildViewById(rootView, id);
      if (travelCardProducts == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after the list is found, so a root of another
      // type throws ClassCastException rather than the missing-view message.
      return new TravelCardTopupBinding((ConstraintLayout) rootView, travelCardProducts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
