/*
 * Binds a product extras view group to public final fields. The root is a LinearLayout holding a
 * description, an icons row, and duration, uses and validity sections, each made of a layout, an
 * icon and a text. There is no inflate method: callers must pass bind a view that is already
 * inflated. bind finds the twelve children by ID and fails with a NullPointerException naming the
 * first one missing, so a returned binding has no null field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ProductExtrasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout displayExtrasLayout;

  @NonNull
  public final ImageView durationIcon;

  @NonNull
  public final LinearLayout durationLayout;

  @NonNull
  public final TextView durationText;

  /**
   * Bound to R.id.icons, so the field name differs from its ID. A failed lookup reports the name
   * icons, not iconsLayout.
   */
  @NonNull
  public final LinearLayout iconsLayout;

  @NonNull
  public final TextView productDesc;

  @NonNull
  public final ImageView usesIcon;

  @NonNull
  public final LinearLayout usesLayout;

  @NonNull
  public final TextView usesText;

  @NonNull
  public final ImageView validFromIcon;

  @NonNull
  public final TextView validFromText;

  @NonNull
  public final LinearLayout validityLayout;

  /**
   * Private; bind is the only caller. Several parameters share a type, so any reorder here must be
   * matched by the argument order in bind.
   */
  private ProductExtrasBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout displayExtrasLayout, @NonNull ImageView durationIcon,
      @NonNull LinearLayout durationLayout, @NonNull TextView durationText,
      @NonNull LinearLayout iconsLayout, @NonNull TextView productDesc,
      @NonNull ImageView usesIcon, @NonNull LinearLayout usesLayout, @NonNull TextView usesText,
      @NonNull ImageView validFromIcon, @NonNull TextView validFromText,
      @NonNull LinearLayout validityLayout) {
    this.rootView = rootView;
    this.displayExtrasLayout = displayExtrasLayout;
    this.durationIcon = durationIcon;
    this.durationLayout = durationLayout;
    this.durationText = durationText;
    this.iconsLayout = iconsLayout;
    this.productDesc = productDesc;
    this.usesIcon = usesIcon;
    this.usesLayout = usesLayout;
    this.usesText = usesText;
    this.validFromIcon = validFromIcon;
    this.validFromText = validFromText;
    this.validityLayout = validityLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the already-inflated root of this layout and must be a LinearLayout, or the
   * cast at the end throws ClassCastException.
   */
  @NonNull
  public static ProductExtrasBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup that returns null breaks out of this block with id still naming that view, so
    // the exception can report which one was missing.
    missingId: {
      id = R.id.display_extras_layout;
      LinearLayout displayExtrasLayout = ViewBindings.findChildViewById(rootView, id);
      if (displayExtrasLayout == null) {
        break missingId;
      }

      // The duration, uses and validity sections are each checked as three separate IDs. A layout
      // missing any one of those nine views fails the bind.
      id = R.id.durationIcon;
      ImageView durationIcon = ViewBindings.findChildViewById(rootView, id);
      if (durationIcon == null) {
        break missingId;
      }

      id = R.id.durationLayout;
      LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
      if (durationLayout == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.icons;
      LinearLayout iconsLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconsLayout == null) {
        break missingId;
      }

      id = R.id.product_desc;
      TextView productDesc = ViewBindings.findChildViewById(rootView, id);
      if (productDesc == null) {
        break missingId;
      }

      id = R.id.usesIcon;
      ImageView usesIcon = ViewBindings.findChildViewById(rootView, id);
      if (usesIcon == null) {
        break missingId;
      }

      id = R.id.usesLayout;
      LinearLayout usesLayout = ViewBindings.findChildViewById(rootView, id);
      if (usesLayout == null) {
        break missingId;
      }

      id = R.id.usesText;
      TextView usesText = ViewBindings.findChildViewById(rootView, id);
      if (usesText == null) {
        break missingId;
      }

      id = R.id.validFromIcon;
      ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (validFromIcon == null) {
        break missingId;
      }

      id = R.id.validFromText;
      TextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.validityLayout;
      LinearLayout validityLayout = ViewBindings.findChildViewById(rootView, id);
      if (validityLayout == null) {
        break missingId;
      }

      return new ProductExtrasBinding((LinearLayout) rootView, displayExtrasLayout, durationIcon,
          durationLayout, durationText, iconsLayout, productDesc, usesIcon, usesLayout, usesText,
          validFromIcon, validFromText, validityLayout);
    }
    // For example, if durationText is missing, the search stops at that lookup with id holding
    // R.id.durationText, and the message ends in id/durationText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
