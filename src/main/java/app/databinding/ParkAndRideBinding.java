package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

/**
 * Binds park_and_ride: the plate input with its warning and add button, the help button and the
 * list of plates.
 */
public final class ParkAndRideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addPlateButton;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final EditText plateInput;

  @NonNull
  public final TextView plateWarning;

  @NonNull
  public final RecyclerView recyclerView;

  private ParkAndRideBinding(@NonNull LinearLayout rootView, @NonNull Button addPlateButton,
      @NonNull Button helpButton, @NonNull EditText plateInput, @NonNull TextView plateWarning,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addPlateButton = addPlateButton;
    this.helpButton = helpButton;
    this.plateInput = plateInput;
    this.plateWarning = plateWarning;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParkAndRideBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.park_and_ride, null, false));
  }

  @NonNull
  public static ParkAndRideBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.addPlateButton, R.id.helpButton, R.id.plateInput, R.id.plateWarning, R.id.recyclerView};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    return new ParkAndRideBinding((LinearLayout) rootView, (Button) views[0], (Button) views[1],
        (EditText) views[2], (TextView) views[3], (RecyclerView) views[4]);
  }
}
