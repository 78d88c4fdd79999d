/*
 * Gives typed access to a layout whose LinearLayout root holds five LinearLayout children: bus,
 * bike and boat switch containers plus start_empty and end_empty. With no inflate method, the view
 * must already be inflated and passed to bind. bind checks the five ids in order and throws,
 * naming the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ServiceSwitchesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout endEmpty;

  @NonNull
  public final LinearLayout servicesBikeSwitch;

  @NonNull
  public final LinearLayout servicesBoatSwitch;

  @NonNull
  public final LinearLayout servicesBusSwitch;

  @NonNull
  public final LinearLayout startEmpty;

  private ServiceSwitchesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout endEmpty,
      @NonNull LinearLayout servicesBikeSwitch, @NonNull LinearLayout servicesBoatSwitch,
      @NonNull LinearLayout servicesBusSwitch, @NonNull LinearLayout startEmpty) {
    this.rootView = rootView;
    this.endEmpty = endEmpty;
    this.servicesBikeSwitch = servicesBikeSwitch;
    this.servicesBoatSwitch = servicesBoatSwitch;
    this.servicesBusSwitch = servicesBusSwitch;
    this.startEmpty = startEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceSwitchesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.end_empty;
      // Each child is typed LinearLayout, so a view of another class under one of these ids throws
      // ClassCastException at the assignment instead of reaching the missing-id path.
      LinearLayout endEmpty = ViewBindings.findChildViewById(rootView, id);
      if (endEmpty == null) {
        break missingId;
      }

      id = R.id.services_bike_switch;
      LinearLayout servicesBikeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBikeSwitch == null) {
        break missingId;
      }

      id = R.id.services_boat_switch;
      LinearLayout servicesBoatSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBoatSwitch == null) {
        break missingId;
      }

      id = R.id.services_bus_switch;
      LinearLayout servicesBusSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBusSwitch == null) {
        break missingId;
      }

      id = R.id.start_empty;
      LinearLayout startEmpty = ViewBindings.findChildViewById(rootView, id);
      if (startEmpty == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout, matching the type getRoot declares.
      return new ServiceSwitchesBinding((LinearLayout) rootView, endEmpty, servicesBikeSwitch,
          servicesBoatSwitch, servicesBusSwitch, startEmpty);
    }
    // For example, if end_empty and services_bike_switch are both absent, the block breaks at the
    // first lookup and only end_empty is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
