/*
 * Holds typed references to the children of the activity_user_settings layout, whose root is a
 * CoordinatorLayout: toolbar pieces, option cards and five nested bindings over included sections.
 * The one-argument inflate delegates to the three-argument one, which inflates detached,
 * optionally adds the root to the parent and passes it to bind. bind looks up each id in a fixed
 * order below the root and builds each nested binding right after its view is found. It throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.milafen.paikkuri.R;

public final class UserSettingsBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, so getRoot returns that type without a cast at call sites.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up under app_bar_layout, while appBar below uses the separate appbar id; the two names
   * are easy to confuse.
   */
  @NonNull
  public final ConstraintLayout appBarLayoutContainer;

  /**
   * The appbar id is bound here as an AppBarLayout view, not as a nested ToolbarBinding as in the
   * enter-PIN and phone-change bindings.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout toolbarLogoLayout;

  @NonNull
  public final LinearLayout toolbarTitleLayout;

  @NonNull
  public final CardView otherOptions;

  @NonNull
  public final CardView parkAndRideOptions;

  /**
   * Bound from an id whose name differs from the field, so renaming either one means updating the
   * lookup in bind.
   */
  @NonNull
  public final ImageView brandLogo;

  @NonNull
  public final CardView paymentMethods;

  @NonNull
  public final CardView purchaseOptions;

  @NonNull
  public final TextView registeredFeatures;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final CardView userOptions;

  /**
   * Bound by id like any other child; the CoordinatorLayout root is never looked up, only cast.
   */
  @NonNull
  public final ScrollView userSettings;

  /**
   * Each of the five binding-typed fields wraps an included layout: it is built from the view
   * found at its user_settings_ id, and that layout's own children are reached through it.
   */
  @NonNull
  public final ConsumerSettingsBinding userSettingsOtherOptions;

  @NonNull
  public final ParkingValidityBinding userSettingsParkAndRideOptions;

  @NonNull
  public final CurrentPaymentMethodBinding userSettingsPaymentMethods;

  @NonNull
  public final SettingsOptionsBinding userSettingsPurchaseOptions;

  @NonNull
  public final SettingsScreenBinding userSettingsUserOptions;

  /**
   * Unlike the neighbouring fields, this card is held as a plain CardView with no nested binding.
   */
  @NonNull
  public final CardView userSettingsVirtualUserInfoCard;

  @NonNull
  public final ImageView viewLogo;

  private UserSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout appBarLayoutContainer, @NonNull AppBarLayout appBar,
      @NonNull LinearLayout toolbarLogoLayout, @NonNull LinearLayout toolbarTitleLayout,
      @NonNull CardView otherOptions, @NonNull CardView parkAndRideOptions,
      @NonNull ImageView brandLogo, @NonNull CardView paymentMethods,
      @NonNull CardView purchaseOptions, @NonNull TextView registeredFeatures,
      @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle,
      @NonNull CardView userOptions, @NonNull ScrollView userSettings,
      @NonNull ConsumerSettingsBinding userSettingsOtherOptions,
      @NonNull ParkingValidityBinding userSettingsParkAndRideOptions,
      @NonNull CurrentPaymentMethodBinding userSettingsPaymentMethods,
      @NonNull SettingsOptionsBinding userSettingsPurchaseOptions,
      @NonNull SettingsScreenBinding userSettingsUserOptions,
      @NonNull CardView userSettingsVirtualUserInfoCard, @NonNull ImageView viewLogo) {
    this.rootView = rootView;
    this.appBarLayoutContainer = appBarLayoutContainer;
    this.appBar = appBar;
    this.toolbarLogoLayout = toolbarLogoLayout;
    this.toolbarTitleLayout = toolbarTitleLayout;
    this.otherOptions = otherOptions;
    this.parkAndRideOptions = parkAndRideOptions;
    this.brandLogo = brandLogo;
    this.paymentMethods = paymentMethods;
    this.purchaseOptions = purchaseOptions;
    this.registeredFeatures = registeredFeatures;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
    this.userOptions = userOptions;
    this.userSettings = userSettings;
    this.userSettingsOtherOptions = userSettingsOtherOptions;
    this.userSettingsParkAndRideOptions = userSettingsParkAndRideOptions;
    this.userSettingsPaymentMethods = userSettingsPaymentMethods;
    this.userSettingsPurchaseOptions = userSettingsPurchaseOptions;
    this.userSettingsUserOptions = userSettingsUserOptions;
    this.userSettingsVirtualUserInfoCard = userSettingsVirtualUserInfoCard;
    this.viewLogo = viewLogo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root is returned detached and gets no layout params from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout params; attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_user_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the one to report.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss; for example, if both toolbar and
      // view_logo are absent, the message names toolbar.
      id = R.id.app_bar_layout;
      ConstraintLayout appBarLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      // The generic lookup casts to the declared type at assignment, so a view of another class
      // under this id throws ClassCastException rather than the missing-view error.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_logo;
      LinearLayout toolbarLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogoLayout == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout toolbarTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      id = R.id.otherOptions;
      CardView otherOptions = ViewBindings.findChildViewById(rootView, id);
      if (otherOptions == null) {
        break missingId;
      }

      id = R.id.parkAndRideOptions;
      CardView parkAndRideOptions = ViewBindings.findChildViewById(rootView, id);
      if (parkAndRideOptions == null) {
        break missingId;
      }

      // The field name and the id differ here; the id, not brandLogo, is what appears in the error
      // message.
      id = R.id.milafen_logo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.paymentMethods;
      CardView paymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethods == null) {
        break missingId;
      }

      id = R.id.purchaseOptions;
      CardView purchaseOptions = ViewBindings.findChildViewById(rootView, id);
      if (purchaseOptions == null) {
        break missingId;
      }

      id = R.id.registered_features;
      TextView registeredFeatures = ViewBindings.findChildViewById(rootView, id);
      if (registeredFeatures == null) {
        break missingId;
      }

      // This is the androidx Toolbar, so a platform android.widget.Toolbar under this id would
      // fail the cast.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.userOptions;
      CardView userOptions = ViewBindings.findChildViewById(rootView, id);
      if (userOptions == null) {
        break missingId;
      }

      id = R.id.userSettings;
      ScrollView userSettings = ViewBindings.findChildViewById(rootView, id);
      if (userSettings == null) {
        break missingId;
      }

      id = R.id.user_settings_other_options;
      // Held as a plain View because only the nested binding uses it; ConsumerSettingsBinding.bind
      // receives it next.
      View userSettingsOtherOptions = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsOtherOptions == null) {
        break missingId;
      }
      // Nested bindings are built as soon as their view is found, so one may be created and then
      // dropped if a later lookup fails.
      ConsumerSettingsBinding binding_userSettingsOtherOptions = ConsumerSettingsBinding.bind(userSettingsOtherOptions);

      id = R.id.user_settings_park_and_ride_options;
      View userSettingsParkAndRideOptions = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsParkAndRideOptions == null) {
        break missingId;
      }
      ParkingValidityBinding binding_userSettingsParkAndRideOptions = ParkingValidityBinding.bind(userSettingsParkAndRideOptions);

      id = R.id.user_settings_payment_methods;
      View userSettingsPaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsPaymentMethods == null) {
        break missingId;
      }
      CurrentPaymentMethodBinding binding_userSettingsPaymentMethods = CurrentPaymentMethodBinding.bind(userSettingsPaymentMethods);

      id = R.id.user_settings_purchase_options;
      View userSettingsPurchaseOptions = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsPurchaseOptions == null) {
        break missingId;
      }
      SettingsOptionsBinding binding_userSettingsPurchaseOptions = SettingsOptionsBinding.bind(userSettingsPurchaseOptions);

      id = R.id.user_settings_user_options;
      View userSettingsUserOptions = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsUserOptions == null) {
        break missingId;
      }
      SettingsScreenBinding binding_userSettingsUserOptions = SettingsScreenBinding.bind(userSettingsUserOptions);

      // Checked after all five nested bindings are built, so if this card is absent they are all
      // discarded.
      id = R.id.user_settings_virtual_user_info_card;
      CardView userSettingsVirtualUserInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsVirtualUserInfoCard == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor call means all twenty-two children were found.
      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after every lookup has succeeded; any other
      // root type throws ClassCastException here.
      return new UserSettingsBinding((CoordinatorLayout) rootView, appBarLayoutContainer, appBar,
          toolbarLogoLayout, toolbarTitleLayout, otherOptions, parkAndRideOptions, brandLogo,
          paymentMethods, purchaseOptions, registeredFeatures, toolbar, toolbarLogo, toolbarTitle,
          userOptions, userSettings, binding_userSettingsOtherOptions,
          binding_userSettingsParkAndRideOptions, binding_userSettingsPaymentMethods,
          binding_userSettingsPurchaseOptions, binding_userSettingsUserOptions,
          userSettingsVirtualUserInfoCard, viewLogo);
    }
    // Resolves the failing id to its full resource name for the message, such as
    // package:id/toolbar when toolbar was the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
