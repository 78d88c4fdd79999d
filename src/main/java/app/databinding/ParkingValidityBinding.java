/*
 * Binds a view with a ConstraintLayout root that holds two guidelines, an end-parking button, a
 * nested ConstraintLayout, a checkmark image, two text views and a LinearLayout. There is no
 * inflate method, so the caller passes an already inflated view to bind. bind looks up each of
 * these by id below that view and passes them to the private constructor. A missing id stops
 * binding with a NullPointerException that names it.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.milafen.paikkuri.R;

public final class ParkingValidityBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guideline is a View subclass, so it is looked up and required like any visible child.
   */
  @NonNull
  public final Guideline checkMarkGuideline;

  @NonNull
  public final Button endParkingButton;

  @NonNull
  public final Guideline endParkingButtonGuideline;

  /**
   * A ConstraintLayout found by id beneath the root, and a different object from rootView, because
   * the lookup never matches the root itself.
   */
  @NonNull
  public final ConstraintLayout parkAndRideValidity;

  @NonNull
  public final ImageView parkingCheckmark;

  @NonNull
  public final TextView parkingValidityText;

  @NonNull
  public final LinearLayout settingsAddLicensePlateButton;

  @NonNull
  public final TextView settingsHeader;

  /**
   * Private, so bind is the only caller, and it passes only non-null views.
   */
  private ParkingValidityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline checkMarkGuideline, @NonNull Button endParkingButton,
      @NonNull Guideline endParkingButtonGuideline,
      @NonNull ConstraintLayout parkAndRideValidity, @NonNull ImageView parkingCheckmark,
      @NonNull TextView parkingValidityText, @NonNull LinearLayout settingsAddLicensePlateButton,
      @NonNull TextView settingsHeader) {
    this.rootView = rootView;
    this.checkMarkGuideline = checkMarkGuideline;
    this.endParkingButton = endParkingButton;
    this.endParkingButtonGuideline = endParkingButtonGuideline;
    this.parkAndRideValidity = parkAndRideValidity;
    this.parkingCheckmark = parkingCheckmark;
    this.parkingValidityText = parkingValidityText;
    this.settingsAddLicensePlateButton = settingsAddLicensePlateButton;
    this.settingsHeader = settingsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Works on a view tree the caller already has; nothing is inflated or attached here.
   */
  @NonNull
  public static ParkingValidityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id first, so the error path names the first id in this order that
    // cannot be found.
    missingId: {
      id = R.id.checkMark_guideline;
      Guideline checkMarkGuideline = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkGuideline == null) {
        break missingId;
      }

      id = R.id.end_parking_button;
      Button endParkingButton = ViewBindings.findChildViewById(rootView, id);
      if (endParkingButton == null) {
        break missingId;
      }

      id = R.id.end_parking_button_guideline;
      Guideline endParkingButtonGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endParkingButtonGuideline == null) {
        break missingId;
      }

      id = R.id.parkAndRideValidity;
      // Any matching descendant is returned, searching the root's children in order; the root
      // itself is skipped even if it carries this id.
      ConstraintLayout parkAndRideValidity = ViewBindings.findChildViewById(rootView, id);
      if (parkAndRideValidity == null) {
        break missingId;
      }

      id = R.id.parking_checkmark;
      ImageView parkingCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (parkingCheckmark == null) {
        break missingId;
      }

      id = R.id.parkingValidityText;
      TextView parkingValidityText = ViewBindings.findChildViewById(rootView, id);
      if (parkingValidityText == null) {
        break missingId;
      }

      id = R.id.settings_add_license_plate_button;
      LinearLayout settingsAddLicensePlateButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddLicensePlateButton == null) {
        break missingId;
      }

      id = R.id.settings_header;
      TextView settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ParkingValidityBinding((ConstraintLayout) rootView, checkMarkGuideline,
          endParkingButton, endParkingButtonGuideline, parkAndRideValidity, parkingCheckmark,
          parkingValidityText, settingsAddLicensePlateButton, settingsHeader);
    }
    // Builds the readable resource name of the failed id for the exception text that follows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
