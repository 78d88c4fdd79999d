/*
 * Gives typed access to the fifteen child views of a price breakdown layout whose root is a
 * ConstraintLayout. This class has only bind and no inflate, so the caller must pass a view tree
 * that is already inflated. bind looks up fourteen children by id in a fixed sequence and stops at
 * the first one that is absent, throwing a NullPointerException that names it. Otherwise it passes
 * all fourteen, plus the root cast twice, to the private constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.milafen.paikkuri.R;

public final class PriceBreakdownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView priceAdditionalFeeText;

  @NonNull
  public final TextView priceAdditionalFeeVat;

  @NonNull
  public final ConstraintLayout priceAdditionalLayout;

  @NonNull
  public final LinearLayout priceAdditionalTextLayout;

  @NonNull
  public final TextView priceAdditionalValue;

  @NonNull
  public final ConstraintLayout priceAndVatLayout;

  @NonNull
  public final LinearLayout priceAndVatText;

  @NonNull
  public final TextView priceAndVatValue;

  /**
   * Held as a plain View, so the layout may declare any view type for priceDivider without
   * breaking a cast.
   */
  @NonNull
  public final View priceDivider;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView priceVat;

  @NonNull
  public final ConstraintLayout purchaseTotalPriceLayout;

  @NonNull
  public final TextView purchaseTotalPriceText;

  @NonNull
  public final TextView purchaseTotalPriceValue;

  @NonNull
  public final ConstraintLayout rootContainer;

  private PriceBreakdownBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView priceAdditionalFeeText, @NonNull TextView priceAdditionalFeeVat,
      @NonNull ConstraintLayout priceAdditionalLayout,
      @NonNull LinearLayout priceAdditionalTextLayout, @NonNull TextView priceAdditionalValue,
      @NonNull ConstraintLayout priceAndVatLayout, @NonNull LinearLayout priceAndVatText,
      @NonNull TextView priceAndVatValue, @NonNull View priceDivider, @NonNull TextView priceText,
      @NonNull TextView priceVat, @NonNull ConstraintLayout purchaseTotalPriceLayout,
      @NonNull TextView purchaseTotalPriceText, @NonNull TextView purchaseTotalPriceValue,
      @NonNull ConstraintLayout rootContainer) {
    this.rootView = rootView;
    this.priceAdditionalFeeText = priceAdditionalFeeText;
    this.priceAdditionalFeeVat = priceAdditionalFeeVat;
    this.priceAdditionalLayout = priceAdditionalLayout;
    this.priceAdditionalTextLayout = priceAdditionalTextLayout;
    this.priceAdditionalValue = priceAdditionalValue;
    this.priceAndVatLayout = priceAndVatLayout;
    this.priceAndVatText = priceAndVatText;
    this.priceAndVatValue = priceAndVatValue;
    this.priceDivider = priceDivider;
    this.priceText = priceText;
    this.priceVat = priceVat;
    this.purchaseTotalPriceLayout = purchaseTotalPriceLayout;
    this.purchaseTotalPriceText = purchaseTotalPriceText;
    this.purchaseTotalPriceValue = purchaseTotalPriceValue;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a ConstraintLayout, because it is cast to one both for rootContainer and for
   * the constructor. Any other type throws ClassCastException, and only after every lookup has
   * succeeded.
   */
  @NonNull
  public static PriceBreakdownBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Before each lookup, id is overwritten with the next resource id, so when a null result
    // breaks out, id still names that view. For example, if priceText is absent, the nine earlier
    // lookups have succeeded, id equals R.id.priceText and the message names it.
    missingId: {
      id = R.id.priceAdditionalFeeText;
      TextView priceAdditionalFeeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceAdditionalFeeText == null) {
        break missingId;
      }

      id = R.id.priceAdditionalFeeVat;
      TextView priceAdditionalFeeVat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceAdditionalFeeVat == null) {
        break missingId;
      }

      id = R.id.priceAdditionalLayout;
      // The cast assumes the layout declares this id as a ConstraintLayout; a different type
      // throws ClassCastException instead of the missing-view exception.
      ConstraintLayout priceAdditionalLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (priceAdditionalLayout == null) {
        break missingId;
      }

      id = R.id.priceAdditionalTextLayout;
      LinearLayout priceAdditionalTextLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (priceAdditionalTextLayout == null) {
        break missingId;
      }

      id = R.id.priceAdditionalValue;
      TextView priceAdditionalValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceAdditionalValue == null) {
        break missingId;
      }

      id = R.id.priceAndVatLayout;
      ConstraintLayout priceAndVatLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (priceAndVatLayout == null) {
        break missingId;
      }

      id = R.id.priceAndVatText;
      LinearLayout priceAndVatText = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (priceAndVatText == null) {
        break missingId;
      }

      id = R.id.priceAndVatValue;
      TextView priceAndVatValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceAndVatValue == null) {
        break missingId;
      }

      id = R.id.priceDivider;
      // No cast here, unlike the other lookups, so only absence can fail this step.
      View priceDivider = ViewBindings.findChildViewById(rootView, id);
      if (priceDivider == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.priceVat;
      TextView priceVat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceVat == null) {
        break missingId;
      }

      id = R.id.purchaseTotalPriceLayout;
      ConstraintLayout purchaseTotalPriceLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (purchaseTotalPriceLayout == null) {
        break missingId;
      }

      id = R.id.purchaseTotalPriceText;
      TextView purchaseTotalPriceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purchaseTotalPriceText == null) {
        break missingId;
      }

      id = R.id.purchaseTotalPriceValue;
      TextView purchaseTotalPriceValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purchaseTotalPriceValue == null) {
        break missingId;
      }

      // No id is assigned here because the root is taken directly, not looked up.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      return new PriceBreakdownBinding((ConstraintLayout) rootView, priceAdditionalFeeText,
          priceAdditionalFeeVat, priceAdditionalLayout, priceAdditionalTextLayout,
          priceAdditionalValue, priceAndVatLayout, priceAndVatText, priceAndVatValue, priceDivider,
          priceText, priceVat, purchaseTotalPriceLayout, purchaseTotalPriceText,
          purchaseTotalPriceValue, rootContainer);
    }
    // Reached only via break; getResourceName expands the id to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
