/*
 * Binds one row of the services_list_item layout, whose root must be a LinearLayout. inflate
 * builds the row and passes it to bind. bind resolves 22 required descendants one id at a time, in
 * alphabetical order of id name. The first absent id ends the search, and its resource name is
 * thrown in a NullPointerException, so a binding only ever exists with every field set. Each call
 * repeats all 22 tree searches, so the cost grows with the number of rows inflated or bound.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ServicesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionArrowIcon;

  @NonNull
  public final ImageView adjustPositionIcon;

  /**
   * alertTag, alertTagLayout and alertTagNumber are each searched from the root, not from
   * alertTagLayout. bind therefore does not require the tag and its number to sit inside that
   * layout.
   */
  @NonNull
  public final ImageView alertTag;

  @NonNull
  public final RelativeLayout alertTagLayout;

  @NonNull
  public final TextView alertTagNumber;

  @NonNull
  public final ImageView expandChevron;

  @NonNull
  public final ImageView favoriteIconContent;

  /**
   * As with the alert tag views, favoriteIconContent and favoriteIconOutline are found from the
   * root. Their being children of favoriteIconLayout is not checked here.
   */
  @NonNull
  public final RelativeLayout favoriteIconLayout;

  @NonNull
  public final ImageView favoriteIconOutline;

  @NonNull
  public final ImageView serviceItemDisplayIcon;

  /**
   * The four guidelines are bound like any other child, so all four must exist with these ids or
   * bind fails.
   */
  @NonNull
  public final Guideline servicesIconGuidelineBottom;

  @NonNull
  public final Guideline servicesIconGuidelineEnd;

  @NonNull
  public final Guideline servicesIconGuidelineStart;

  @NonNull
  public final Guideline servicesIconGuidelineTop;

  @NonNull
  public final LinearLayout servicesItemCore;

  @NonNull
  public final RelativeLayout servicesItemDescription;

  @NonNull
  public final TextView servicesItemDescriptionText;

  @NonNull
  public final ConstraintLayout servicesItemDisplayBox;

  @NonNull
  public final TextView servicesItemDisplayText;

  @NonNull
  public final LinearLayout servicesItemDivider;

  /**
   * servicesListCardContents is found from the root as well, so it is not confirmed to be inside
   * this card.
   */
  @NonNull
  public final CardView servicesListCard;

  @NonNull
  public final LinearLayout servicesListCardContents;

  private ServicesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView actionArrowIcon, @NonNull ImageView adjustPositionIcon,
      @NonNull ImageView alertTag, @NonNull RelativeLayout alertTagLayout,
      @NonNull TextView alertTagNumber, @NonNull ImageView expandChevron,
      @NonNull ImageView favoriteIconContent, @NonNull RelativeLayout favoriteIconLayout,
      @NonNull ImageView favoriteIconOutline, @NonNull ImageView serviceItemDisplayIcon,
      @NonNull Guideline servicesIconGuidelineBottom, @NonNull Guideline servicesIconGuidelineEnd,
      @NonNull Guideline servicesIconGuidelineStart, @NonNull Guideline servicesIconGuidelineTop,
      @NonNull LinearLayout servicesItemCore, @NonNull RelativeLayout servicesItemDescription,
      @NonNull TextView servicesItemDescriptionText,
      @NonNull ConstraintLayout servicesItemDisplayBox, @NonNull TextView servicesItemDisplayText,
      @NonNull LinearLayout servicesItemDivider, @NonNull CardView servicesListCard,
      @NonNull LinearLayout servicesListCardContents) {
    this.rootView = rootView;
    this.actionArrowIcon = actionArrowIcon;
    this.adjustPositionIcon = adjustPositionIcon;
    this.alertTag = alertTag;
    this.alertTagLayout = alertTagLayout;
    this.alertTagNumber = alertTagNumber;
    this.expandChevron = expandChevron;
    this.favoriteIconContent = favoriteIconContent;
    this.favoriteIconLayout = favoriteIconLayout;
    this.favoriteIconOutline = favoriteIconOutline;
    this.serviceItemDisplayIcon = serviceItemDisplayIcon;
    this.servicesIconGuidelineBottom = servicesIconGuidelineBottom;
    this.servicesIconGuidelineEnd = servicesIconGuidelineEnd;
    this.servicesIconGuidelineStart = servicesIconGuidelineStart;
    this.servicesIconGuidelineTop = servicesIconGuidelineTop;
    this.servicesItemCore = servicesItemCore;
    this.servicesItemDescription = servicesItemDescription;
    this.servicesItemDescriptionText = servicesItemDescriptionText;
    this.servicesItemDisplayBox = servicesItemDisplayBox;
    this.servicesItemDisplayText = servicesItemDisplayText;
    this.servicesItemDivider = servicesItemDivider;
    this.servicesListCard = servicesListCard;
    this.servicesListCardContents = servicesListCardContents;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No one-argument overload exists, so callers always say whether the row is attached to parent.
   */
  @NonNull
  public static ServicesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the row root rather than parent, and parent still supplies
    // the row's layout params. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.services_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServicesListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these lookups decides which id is named when several are missing. The first
      // missing one in this alphabetical sequence is reported.
      id = R.id.actionArrowIcon;
      ImageView actionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionArrowIcon == null) {
        break missingId;
      }

      id = R.id.adjustPositionIcon;
      ImageView adjustPositionIcon = ViewBindings.findChildViewById(rootView, id);
      if (adjustPositionIcon == null) {
        break missingId;
      }

      id = R.id.alertTag;
      ImageView alertTag = ViewBindings.findChildViewById(rootView, id);
      if (alertTag == null) {
        break missingId;
      }

      id = R.id.alertTagLayout;
      RelativeLayout alertTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertTagLayout == null) {
        break missingId;
      }

      id = R.id.alertTagNumber;
      TextView alertTagNumber = ViewBindings.findChildViewById(rootView, id);
      if (alertTagNumber == null) {
        break missingId;
      }

      id = R.id.expandChevron;
      ImageView expandChevron = ViewBindings.findChildViewById(rootView, id);
      if (expandChevron == null) {
        break missingId;
      }

      id = R.id.favoriteIconContent;
      ImageView favoriteIconContent = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIconContent == null) {
        break missingId;
      }

      id = R.id.favoriteIconLayout;
      RelativeLayout favoriteIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIconLayout == null) {
        break missingId;
      }

      id = R.id.favoriteIconOutline;
      ImageView favoriteIconOutline = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIconOutline == null) {
        break missingId;
      }

      id = R.id.serviceItemDisplayIcon;
      ImageView serviceItemDisplayIcon = ViewBindings.findChildViewById(rootView, id);
      if (serviceItemDisplayIcon == null) {
        break missingId;
      }

      // Guideline is a View subclass, so the generic lookup finds it like any widget. A view of
      // another class under this id throws a ClassCastException on assignment.
      id = R.id.servicesIconGuidelineBottom;
      Guideline servicesIconGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (servicesIconGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.servicesIconGuidelineEnd;
      Guideline servicesIconGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (servicesIconGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.servicesIconGuidelineStart;
      Guideline servicesIconGuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (servicesIconGuidelineStart == null) {
        break missingId;
      }

      id = R.id.servicesIconGuidelineTop;
      Guideline servicesIconGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (servicesIconGuidelineTop == null) {
        break missingId;
      }

      id = R.id.servicesItemCore;
      LinearLayout servicesItemCore = ViewBindings.findChildViewById(rootView, id);
      if (servicesItemCore == null) {
        break missingId;
      }

      id = R.id.servicesItemDescription;
      RelativeLayout servicesItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (servicesItemDescription == null) {
        break missingId;
      }

      id = R.id.servicesItemDescriptionText;
      TextView servicesItemDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (servicesItemDescriptionText == null) {
        break missingId;
      }

      id = R.id.servicesItemDisplayBox;
      ConstraintLayout servicesItemDisplayBox = ViewBindings.findChildViewById(rootView, id);
      if (servicesItemDisplayBox == null) {
        break missingId;
      }

      id = R.id.servicesItemDisplayText;
      TextView servicesItemDisplayText = ViewBindings.findChildViewById(rootView, id);
      if (servicesItemDisplayText == null) {
        break missingId;
      }

      id = R.id.servicesItemDivider;
      LinearLayout servicesItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (servicesItemDivider == null) {
        break missingId;
      }

      // The 21st lookup. If only this card is missing, the 20 earlier searches succeed, the break
      // leaves id as R.id.servicesListCard, and servicesListCardContents is never searched.
      id = R.id.servicesListCard;
      CardView servicesListCard = ViewBindings.findChildViewById(rootView, id);
      if (servicesListCard == null) {
        break missingId;
      }

      id = R.id.servicesListCardContents;
      LinearLayout servicesListCardContents = ViewBindings.findChildViewById(rootView, id);
      if (servicesListCardContents == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a LinearLayout
      // therefore fails here with a ClassCastException, after 22 successful searches.
      return new ServicesListItemBinding((LinearLayout) rootView, actionArrowIcon, adjustPositionIcon,
          alertTag, alertTagLayout, alertTagNumber, expandChevron, favoriteIconContent,
          favoriteIconLayout, favoriteIconOutline, serviceItemDisplayIcon,
          servicesIconGuidelineBottom, servicesIconGuidelineEnd, servicesIconGuidelineStart,
          servicesIconGuidelineTop, servicesItemCore, servicesItemDescription,
          servicesItemDescriptionText, servicesItemDisplayBox, servicesItemDisplayText,
          servicesItemDivider, servicesListCard, servicesListCardContents);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message. It
    // is called only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
