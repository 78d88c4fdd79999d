/*
 * Binds the views of list_item_license_plate, a layout whose root is a CardView, into one object
 * with a typed field per child view. inflate takes a parent and an attach flag and hands the root
 * to bind. bind finds each of eight children by id and throws a NullPointerException naming the
 * first one absent. Passing a parent with attachToParent false gives the row layout params from
 * that parent without adding it, leaving attachment to whoever owns the parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.milafen.paikkuri.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LicensePlateItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to CardView, so the layout's top element must be one.
   */
  @NonNull
  private final CardView root;

  @NonNull
  public final Button deleteLicensePlateButton;

  @NonNull
  public final TextView licensePlateText;

  @NonNull
  public final TextView licensePlateValidity;

  @NonNull
  public final ConstraintLayout parkAndRideBody;

  @NonNull
  public final Button parkAndRideParkingBtn;

  @NonNull
  public final ConstraintLayout parkRideHeader;

  @NonNull
  public final ImageView parkingCheckmark;

  @NonNull
  public final View separatorLine;

  /**
   * Private, so instances come only from bind once every child has been found.
   */
  private LicensePlateItemBinding(@NonNull CardView rootView,
      @NonNull Button deleteLicensePlateButton, @NonNull TextView licensePlateText,
      @NonNull TextView licensePlateValidity, @NonNull ConstraintLayout parkAndRideBody,
      @NonNull Button parkAndRideParkingBtn, @NonNull ConstraintLayout parkRideHeader,
      @NonNull ImageView parkingCheckmark, @NonNull View separatorLine) {
    this.root = rootView;
    this.deleteLicensePlateButton = deleteLicensePlateButton;
    this.licensePlateText = licensePlateText;
    this.licensePlateValidity = licensePlateValidity;
    this.parkAndRideBody = parkAndRideBody;
    this.parkAndRideParkingBtn = parkAndRideParkingBtn;
    this.parkRideHeader = parkRideHeader;
    this.parkingCheckmark = parkingCheckmark;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  /**
   * attachToParent true needs a non-null parent, since addView is called on it directly; false
   * leaves the view unattached.
   */
  @NonNull
  public static LicensePlateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from it without attaching,
    // so bind receives the CardView itself rather than the parent.
    View root = inflater.inflate(R.layout.list_item_license_plate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can bind a row view that was inflated earlier; it performs all eight lookups again on every
   * call.
   */
  @NonNull
  public static LicensePlateItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.delete_license_plate_button;
      Button deleteLicensePlateButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLicensePlateButton == null) {
        break missingId;
      }

      id = R.id.license_plate_text;
      TextView licensePlateText = ViewBindings.findChildViewById(rootView, id);
      if (licensePlateText == null) {
        break missingId;
      }

      id = R.id.license_plate_validity;
      TextView licensePlateValidity = ViewBindings.findChildViewById(rootView, id);
      if (licensePlateValidity == null) {
        break missingId;
      }

      id = R.id.park_and_ride_body;
      ConstraintLayout parkAndRideBody = ViewBindings.findChildViewById(rootView, id);
      if (parkAndRideBody == null) {
        break missingId;
      }

      id = R.id.park_and_ride_parking_btn;
      Button parkAndRideParkingBtn = ViewBindings.findChildViewById(rootView, id);
      if (parkAndRideParkingBtn == null) {
        break missingId;
      }

      id = R.id.park_ride_header;
      ConstraintLayout parkRideHeader = ViewBindings.findChildViewById(rootView, id);
      if (parkRideHeader == null) {
        break missingId;
      }

      id = R.id.parking_checkmark;
      ImageView parkingCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (parkingCheckmark == null) {
        break missingId;
      }

      // Last lookup; if only this one fails, the message names separator_line, since id was set to
      // it just before.
      id = R.id.separator_line;
      View separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      // The CardView cast happens only after all eight children were found, so a wrong root type
      // shows up as ClassCastException rather than a missing-view message.
      return new LicensePlateItemBinding((CardView) rootView, deleteLicensePlateButton,
          licensePlateText, licensePlateValidity, parkAndRideBody, parkAndRideParkingBtn,
          parkRideHeader, parkingCheckmark, separatorLine);
    }
    // id holds the failed lookup's id; getResourceName gives its full name, which the message
    // appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
