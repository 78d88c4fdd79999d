/*
 * Finds the views of the permissions screen layout by ID once and keeps typed references to them
 * as public final fields, so callers can reach each view without looking it up again. inflate
 * builds the view tree from the fragment_permissions layout and hands its root to bind. bind looks
 * up the IDs in a fixed order and stops at the first one it cannot find, then throws with that
 * ID's resource name. If every lookup succeeds, it calls the private constructor with all the
 * references. The root is cast to ConstraintLayout and is returned by getRoot and also stored as
 * rootLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

/**
 * A view binding for Fragment Permissions
 */
public final class FragmentPermissionsBinding implements ViewBinding {
  /**
   * Holds the exact View passed to bind, cast to ConstraintLayout. getRoot returns it, and it is
   * the same object as rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The off and on icons of each card are separate ImageViews held side by side. The binding sets
   * no visibility or image on any of them and only stores the references.
   */
  @NonNull
  public final ImageView activityTrackingOffIcon;

  @NonNull
  public final ImageView activityTrackingOnIcon;

  @NonNull
  public final LinearLayout activityTrackingPermissionDescriptionLayout;

  @NonNull
  public final LinearLayout activityTrackingPermissionHeaderLayout;

  @NonNull
  public final TextView activityTrackingPermissionHeaderText;

  /**
   * Each permission card follows the same pattern: a CardView, a header LinearLayout with its
   * text, on and off icons, a description LinearLayout and a text. Some cards also have a chevron
   * ImageView.
   */
  @NonNull
  public final CardView activityTrackingPermissionLayout;

  @NonNull
  public final TextView activityTrackingPermissionText;

  /**
   * The chevron fields (background, battery, location, notification, tracking) are plain
   * ImageViews with no link to their card kept by this class.
   */
  @NonNull
  public final ImageView backgroundChevron;

  @NonNull
  public final LinearLayout backgroundLocationPermissionDescriptionLayout;

  @NonNull
  public final LinearLayout backgroundLocationPermissionHeaderLayout;

  @NonNull
  public final TextView backgroundLocationPermissionHeaderText;

  @NonNull
  public final CardView backgroundLocationPermissionLayout;

  @NonNull
  public final TextView backgroundLocationTrackingPermissionText;

  @NonNull
  public final ImageView backgroundOffIcon;

  @NonNull
  public final ImageView backgroundOnIcon;

  @NonNull
  public final ImageView batteryChevron;

  @NonNull
  public final ImageView batteryOptimizationsOffIcon;

  @NonNull
  public final ImageView batteryOptimizationsOnIcon;

  @NonNull
  public final LinearLayout batteryPermissionDescriptionLayout;

  @NonNull
  public final TextView batteryPermissionDescriptionText;

  @NonNull
  public final LinearLayout batteryPermissionHeaderLayout;

  @NonNull
  public final CardView batteryPermissionLayout;

  @NonNull
  public final TextView batteryPermissionText;

  @NonNull
  public final LinearLayout buttonBarLayout;

  /**
   * This is the only field typed as Button. If a view of another type sits under this ID, the cast
   * fails with ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final Button continueButton;

  /**
   * Typed as ImageView, so the layout must have an ImageView under R.id.imageLayout, or bind fails
   * with a ClassCastException at this lookup.
   */
  @NonNull
  public final ImageView imageLayout;

  @NonNull
  public final ImageView locationChevron;

  @NonNull
  public final ImageView locationOffIcon;

  @NonNull
  public final ImageView locationOnIcon;

  @NonNull
  public final LinearLayout locationPermissionDescriptionLayout;

  @NonNull
  public final LinearLayout locationPermissionHeaderLayout;

  @NonNull
  public final TextView locationPermissionHeaderText;

  @NonNull
  public final CardView locationPermissionLayout;

  @NonNull
  public final TextView locationPermissionText;

  @NonNull
  public final ImageView notificationChevron;

  @NonNull
  public final LinearLayout notificationDescriptionLayout;

  @NonNull
  public final TextView notificationHeaderText;

  @NonNull
  public final ImageView notificationOffIcon;

  @NonNull
  public final ImageView notificationOnIcon;

  @NonNull
  public final TextView notificationPermissionText;

  @NonNull
  public final LinearLayout notificationsPermissionHeaderLayout;

  @NonNull
  public final CardView notificationsPermissionLayout;

  @NonNull
  public final LinearLayout permissionHeader;

  /**
   * Not found by an ID lookup. bind casts the root view itself to fill it, so it is always
   * identical to rootView and getRoot().
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The ScrollView is found like any other child, so it must sit below the root and cannot be the
   * root itself.
   */
  @NonNull
  public final ScrollView permissionsScrollView;

  @NonNull
  public final ImageView trackingChevron;

  @NonNull
  public final LinearLayout welcomeHeaderLayout;

  @NonNull
  public final TextView welcomeHeaderText;

  @NonNull
  public final ImageView welcomeIcon;

  @NonNull
  public final CardView welcomeLayout;

  @NonNull
  public final TextView welcomeText;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has returned non-null. The parameters match the fields one to one and are passed by position.
   * Adding or removing a view means changing the field list, this signature, the assignments below
   * and the call in bind together; a swapped pair of the same type would compile but bind the
   * wrong views.
   */
  private FragmentPermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView activityTrackingOffIcon, @NonNull ImageView activityTrackingOnIcon,
      @NonNull LinearLayout activityTrackingPermissionDescriptionLayout,
      @NonNull LinearLayout activityTrackingPermissionHeaderLayout,
      @NonNull TextView activityTrackingPermissionHeaderText,
      @NonNull CardView activityTrackingPermissionLayout,
      @NonNull TextView activityTrackingPermissionText, @NonNull ImageView backgroundChevron,
      @NonNull LinearLayout backgroundLocationPermissionDescriptionLayout,
      @NonNull LinearLayout backgroundLocationPermissionHeaderLayout,
      @NonNull TextView backgroundLocationPermissionHeaderText,
      @NonNull CardView backgroundLocationPermissionLayout,
      @NonNull TextView backgroundLocationTrackingPermissionText,
      @NonNull ImageView backgroundOffIcon, @NonNull ImageView backgroundOnIcon,
      @NonNull ImageView batteryChevron, @NonNull ImageView batteryOptimizationsOffIcon,
      @NonNull ImageView batteryOptimizationsOnIcon,
      @NonNull LinearLayout batteryPermissionDescriptionLayout,
      @NonNull TextView batteryPermissionDescriptionText,
      @NonNull LinearLayout batteryPermissionHeaderLayout,
      @NonNull CardView batteryPermissionLayout, @NonNull TextView batteryPermissionText,
      @NonNull LinearLayout buttonBarLayout, @NonNull Button continueButton,
      @NonNull ImageView imageLayout, @NonNull ImageView locationChevron,
      @NonNull ImageView locationOffIcon, @NonNull ImageView locationOnIcon,
      @NonNull LinearLayout locationPermissionDescriptionLayout,
      @NonNull LinearLayout locationPermissionHeaderLayout,
      @NonNull TextView locationPermissionHeaderText, @NonNull CardView locationPermissionLayout,
      @NonNull TextView locationPermissionText, @NonNull ImageView notificationChevron,
      @NonNull LinearLayout notificationDescriptionLayout,
      @NonNull TextView notificationHeaderText, @NonNull ImageView notificationOffIcon,
      @NonNull ImageView notificationOnIcon, @NonNull TextView notificationPermissionText,
      @NonNull LinearLayout notificationsPermissionHeaderLayout,
      @NonNull CardView notificationsPermissionLayout, @NonNull LinearLayout permissionHeader,
      @NonNull ConstraintLayout rootLayout, @NonNull ScrollView permissionsScrollView,
      @NonNull ImageView trackingChevron, @NonNull LinearLayout welcomeHeaderLayout,
      @NonNull TextView welcomeHeaderText, @NonNull ImageView welcomeIcon,
      @NonNull CardView welcomeLayout, @NonNull TextView welcomeText) {
    // Plain assignments with no checks. The @NonNull promise holds only because bind leaves before
    // the constructor whenever a lookup returns null.
    this.rootView = rootView;
    this.activityTrackingOffIcon = activityTrackingOffIcon;
    this.activityTrackingOnIcon = activityTrackingOnIcon;
    this.activityTrackingPermissionDescriptionLayout = activityTrackingPermissionDescriptionLayout;
    this.activityTrackingPermissionHeaderLayout = activityTrackingPermissionHeaderLayout;
    this.activityTrackingPermissionHeaderText = activityTrackingPermissionHeaderText;
    this.activityTrackingPermissionLayout = activityTrackingPermissionLayout;
    this.activityTrackingPermissionText = activityTrackingPermissionText;
    this.backgroundChevron = backgroundChevron;
    this.backgroundLocationPermissionDescriptionLayout = backgroundLocationPermissionDescriptionLayout;
    this.backgroundLocationPermissionHeaderLayout = backgroundLocationPermissionHeaderLayout;
    this.backgroundLocationPermissionHeaderText = backgroundLocationPermissionHeaderText;
    this.backgroundLocationPermissionLayout = backgroundLocationPermissionLayout;
    this.backgroundLocationTrackingPermissionText = backgroundLocationTrackingPermissionText;
    this.backgroundOffIcon = backgroundOffIcon;
    this.backgroundOnIcon = backgroundOnIcon;
    this.batteryChevron = batteryChevron;
    this.batteryOptimizationsOffIcon = batteryOptimizationsOffIcon;
    this.batteryOptimizationsOnIcon = batteryOptimizationsOnIcon;
    this.batteryPermissionDescriptionLayout = batteryPermissionDescriptionLayout;
    this.batteryPermissionDescriptionText = batteryPermissionDescriptionText;
    this.batteryPermissionHeaderLayout = batteryPermissionHeaderLayout;
    this.batteryPermissionLayout = batteryPermissionLayout;
    this.batteryPermissionText = batteryPermissionText;
    this.buttonBarLayout = buttonBarLayout;
    this.continueButton = continueButton;
    this.imageLayout = imageLayout;
    this.locationChevron = locationChevron;
    this.locationOffIcon = locationOffIcon;
    this.locationOnIcon = locationOnIcon;
    this.locationPermissionDescriptionLayout = locationPermissionDescriptionLayout;
    this.locationPermissionHeaderLayout = locationPermissionHeaderLayout;
    this.locationPermissionHeaderText = locationPermissionHeaderText;
    this.locationPermissionLayout = locationPermissionLayout;
    this.locationPermissionText = locationPermissionText;
    this.notificationChevron = notificationChevron;
    this.notificationDescriptionLayout = notificationDescriptionLayout;
    this.notificationHeaderText = notificationHeaderText;
    this.notificationOffIcon = notificationOffIcon;
    this.notificationOnIcon = notificationOnIcon;
    this.notificationPermissionText = notificationPermissionText;
    this.notificationsPermissionHeaderLayout = notificationsPermissionHeaderLayout;
    this.notificationsPermissionLayout = notificationsPermissionLayout;
    this.permissionHeader = permissionHeader;
    this.rootLayout = rootLayout;
    this.permissionsScrollView = permissionsScrollView;
    this.trackingChevron = trackingChevron;
    this.welcomeHeaderLayout = welcomeHeaderLayout;
    this.welcomeHeaderText = welcomeHeaderText;
    this.welcomeIcon = welcomeIcon;
    this.welcomeLayout = welcomeLayout;
    this.welcomeText = welcomeText;
  }

  /**
   * Returns the root stored at construction. The type is narrowed to ConstraintLayout because bind
   * has already cast the root to that type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. With true and a null parent,
   * parent.addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned View is the layout's own root and
    // not the parent. bind needs that root so it can cast it to ConstraintLayout and search below
    // it.
    View root = inflater.inflate(net.milafen.paikkuri.R.layout.fragment_permissions, parent, false);
    // Attaching is done here by hand after inflation, so the binding's root stays the layout's
    // root even when it is added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here, after the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Takes a view that is already inflated, for example one a fragment has already created, and
   * checks that every required child exists under its ID before building the binding.
   */
  @NonNull
  public static FragmentPermissionsBinding bind(@NonNull View rootView) {
    // Always holds the ID of the lookup in progress, so after a break it names exactly the view
    // that was missing.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw at the end. The only way
    // out without an exception is the return at the end of the block.
    missingId: {
      // Lookups run in a fixed order, and only the first missing ID is reported. For example, if
      // activityTrackingOffIcon is found but activityTrackingOnIcon is not, id still holds
      // R.id.activityTrackingOnIcon when the break happens, so the message names it and later IDs
      // are never checked.
      id = R.id.activityTrackingOffIcon;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself. Its
      // generic result is cast to the declared type on assignment, so a view of the wrong type
      // throws ClassCastException instead of breaking.
      ImageView activityTrackingOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingOffIcon == null) {
        break missingId;
      }

      id = R.id.activityTrackingOnIcon;
      ImageView activityTrackingOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingOnIcon == null) {
        break missingId;
      }

      id = R.id.activityTrackingPermissionDescriptionLayout;
      LinearLayout activityTrackingPermissionDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingPermissionDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.activityTrackingPermissionHeaderLayout;
      LinearLayout activityTrackingPermissionHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingPermissionHeaderLayout == null) {
        break missingId;
      }

      id = R.id.activityTrackingPermissionHeaderText;
      TextView activityTrackingPermissionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingPermissionHeaderText == null) {
        break missingId;
      }

      // The CardView containers are found by their own IDs, separately from the headers and texts
      // inside them. Nesting is not checked; each view only has to exist somewhere below the root.
      id = R.id.activityTrackingPermissionLayout;
      CardView activityTrackingPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingPermissionLayout == null) {
        break missingId;
      }

      id = R.id.activityTrackingPermissionText;
      TextView activityTrackingPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (activityTrackingPermissionText == null) {
        break missingId;
      }

      id = R.id.backgroundChevron;
      ImageView backgroundChevron = ViewBindings.findChildViewById(rootView, id);
      if (backgroundChevron == null) {
        break missingId;
      }

      id = R.id.backgroundLocationPermissionDescriptionLayout;
      LinearLayout backgroundLocationPermissionDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationPermissionDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.backgroundLocationPermissionHeaderLayout;
      LinearLayout backgroundLocationPermissionHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationPermissionHeaderLayout == null) {
        break missingId;
      }

      id = R.id.backgroundLocationPermissionHeaderText;
      TextView backgroundLocationPermissionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationPermissionHeaderText == null) {
        break missingId;
      }

      id = R.id.backgroundLocationPermissionLayout;
      CardView backgroundLocationPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationPermissionLayout == null) {
        break missingId;
      }

      id = R.id.backgroundLocationTrackingPermissionText;
      TextView backgroundLocationTrackingPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationTrackingPermissionText == null) {
        break missingId;
      }

      id = R.id.backgroundOffIcon;
      ImageView backgroundOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOffIcon == null) {
        break missingId;
      }

      id = R.id.backgroundOnIcon;
      ImageView backgroundOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOnIcon == null) {
        break missingId;
      }

      id = R.id.batteryChevron;
      ImageView batteryChevron = ViewBindings.findChildViewById(rootView, id);
      if (batteryChevron == null) {
        break missingId;
      }

      id = R.id.batteryOptimizationsOffIcon;
      ImageView batteryOptimizationsOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationsOffIcon == null) {
        break missingId;
      }

      id = R.id.batteryOptimizationsOnIcon;
      ImageView batteryOptimizationsOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationsOnIcon == null) {
        break missingId;
      }

      id = R.id.batteryPermissionDescriptionLayout;
      LinearLayout batteryPermissionDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryPermissionDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.batteryPermissionDescriptionText;
      TextView batteryPermissionDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (batteryPermissionDescriptionText == null) {
        break missingId;
      }

      id = R.id.batteryPermissionHeaderLayout;
      LinearLayout batteryPermissionHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryPermissionHeaderLayout == null) {
        break missingId;
      }

      id = R.id.batteryPermissionLayout;
      CardView batteryPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryPermissionLayout == null) {
        break missingId;
      }

      id = R.id.batteryPermissionText;
      TextView batteryPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (batteryPermissionText == null) {
        break missingId;
      }

      // The button bar and the continue button are looked up independently, so the button does not
      // have to sit inside buttonBarLayout for bind to succeed.
      id = R.id.buttonBarLayout;
      LinearLayout buttonBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarLayout == null) {
        break missingId;
      }

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // The view found here must be an ImageView. OkDialogBinding treats the same ID name as an
      // included layout, but the two lookups are separate and each runs against its own root.
      id = R.id.imageLayout;
      ImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.locationChevron;
      ImageView locationChevron = ViewBindings.findChildViewById(rootView, id);
      if (locationChevron == null) {
        break missingId;
      }

      id = R.id.locationOffIcon;
      ImageView locationOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationOffIcon == null) {
        break missingId;
      }

      id = R.id.locationOnIcon;
      ImageView locationOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationOnIcon == null) {
        break missingId;
      }

      id = R.id.locationPermissionDescriptionLayout;
      LinearLayout locationPermissionDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.locationPermissionHeaderLayout;
      LinearLayout locationPermissionHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionHeaderLayout == null) {
        break missingId;
      }

      id = R.id.locationPermissionHeaderText;
      TextView locationPermissionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionHeaderText == null) {
        break missingId;
      }

      id = R.id.locationPermissionLayout;
      CardView locationPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionLayout == null) {
        break missingId;
      }

      id = R.id.locationPermissionText;
      TextView locationPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionText == null) {
        break missingId;
      }

      id = R.id.notificationChevron;
      ImageView notificationChevron = ViewBindings.findChildViewById(rootView, id);
      if (notificationChevron == null) {
        break missingId;
      }

      id = R.id.notificationDescriptionLayout;
      LinearLayout notificationDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.notificationHeaderText;
      TextView notificationHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeaderText == null) {
        break missingId;
      }

      id = R.id.notificationOffIcon;
      ImageView notificationOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationOffIcon == null) {
        break missingId;
      }

      id = R.id.notificationOnIcon;
      ImageView notificationOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationOnIcon == null) {
        break missingId;
      }

      id = R.id.notificationPermissionText;
      TextView notificationPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (notificationPermissionText == null) {
        break missingId;
      }

      id = R.id.notificationsPermissionHeaderLayout;
      LinearLayout notificationsPermissionHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationsPermissionHeaderLayout == null) {
        break missingId;
      }

      id = R.id.notificationsPermissionLayout;
      CardView notificationsPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationsPermissionLayout == null) {
        break missingId;
      }

      // permissionHeader is the last ID checked before the root cast below. Any missing ID up to
      // here is reported before the cast can fail.
      id = R.id.permissionHeader;
      LinearLayout permissionHeader = ViewBindings.findChildViewById(rootView, id);
      if (permissionHeader == null) {
        break missingId;
      }

      // This cast of the root has no null check and no ID lookup. If the root is not a
      // ConstraintLayout, ClassCastException is thrown here, and the remaining lookups are never
      // reached.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The lookups resume after the root cast, so from here on a missing ID is reported only when
      // the root really is a ConstraintLayout.
      id = R.id.permissionsScrollView;
      ScrollView permissionsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (permissionsScrollView == null) {
        break missingId;
      }

      id = R.id.trackingChevron;
      ImageView trackingChevron = ViewBindings.findChildViewById(rootView, id);
      if (trackingChevron == null) {
        break missingId;
      }

      id = R.id.welcomeHeaderLayout;
      LinearLayout welcomeHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeHeaderLayout == null) {
        break missingId;
      }

      id = R.id.welcomeHeaderText;
      TextView welcomeHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeHeaderText == null) {
        break missingId;
      }

      id = R.id.welcomeIcon;
      ImageView welcomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (welcomeIcon == null) {
        break missingId;
      }

      id = R.id.welcomeLayout;
      CardView welcomeLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLayout == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return below means every earlier one was non-null.
      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // rootView is cast again here, which is the same object and the same cast as rootLayout
      // above, so this cast cannot fail if the earlier one succeeded.
      return new FragmentPermissionsBinding((ConstraintLayout) rootView, activityTrackingOffIcon,
          activityTrackingOnIcon, activityTrackingPermissionDescriptionLayout,
          activityTrackingPermissionHeaderLayout, activityTrackingPermissionHeaderText,
          activityTrackingPermissionLayout, activityTrackingPermissionText, backgroundChevron,
          backgroundLocationPermissionDescriptionLayout, backgroundLocationPermissionHeaderLayout,
          backgroundLocationPermissionHeaderText, backgroundLocationPermissionLayout,
          backgroundLocationTrackingPermissionText, backgroundOffIcon, backgroundOnIcon,
          batteryChevron, batteryOptimizationsOffIcon, batteryOptimizationsOnIcon,
          batteryPermissionDescriptionLayout, batteryPermissionDescriptionText,
          batteryPermissionHeaderLayout, batteryPermissionLayout, batteryPermissionText,
          buttonBarLayout, continueButton, imageLayout, locationChevron, locationOffIcon,
          locationOnIcon, locationPermissionDescriptionLayout, locationPermissionHeaderLayout,
          locationPermissionHeaderText, locationPermissionLayout, locationPermissionText,
          notificationChevron, notificationDescriptionLayout, notificationHeaderText,
          notificationOffIcon, notificationOnIcon, notificationPermissionText,
          notificationsPermissionHeaderLayout, notificationsPermissionLayout, permissionHeader,
          rootLayout, permissionsScrollView, trackingChevron, welcomeHeaderLayout,
          welcomeHeaderText, welcomeIcon, welcomeLayout, welcomeText);
    }
    // Reached only by a break, with id set to the lookup that failed. getResourceName turns the
    // int into its full resource name, and it throws Resources.NotFoundException if the ID is
    // unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the missing view. Callers cannot tell it apart from other
    // null errors by type, only by the message prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
