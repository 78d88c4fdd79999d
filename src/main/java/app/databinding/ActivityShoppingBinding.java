/*
 * Maps the activity_shopping layout's required views onto typed fields, with a ConstraintLayout as
 * root. Callers either inflate the layout through one of the two inflate overloads or pass an
 * existing root to bind. bind looks up each child by id, and the constructor stores them. Unlike
 * the other lookups, mainLayout is not searched for: it is the root view itself, so mainLayout and
 * getRoot refer to the same object. Any missing id makes bind throw a NullPointerException naming
 * that id, and no binding is returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.milafen.paikkuri.R;

public final class ActivityShoppingBinding implements ViewBinding {
  /**
   * Also stored in mainLayout; both fields receive the same rootView from bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionBtnImage;

  @NonNull
  public final LinearLayout actionBtnLayout;

  @NonNull
  public final ImageView actionExternalShops;

  @NonNull
  public final ImageView actionHelp;

  @NonNull
  public final ImageView actionReload;

  @NonNull
  public final ImageView actionRestrictedState;

  @NonNull
  public final LinearLayout alertButton;

  /**
   * Despite its name this field is a LinearLayout found by app_bar_layout; the Material
   * AppBarLayout is held in appbar, found by a different id.
   */
  @NonNull
  public final LinearLayout appBarLayout;

  /**
   * The Material AppBarLayout looked up by the appbar id; distinct from the LinearLayout in
   * appBarLayout.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * A FrameLayout found by id below the root; only the container itself is bound, and nothing
   * inside it is checked here.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout externalShopsButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  /**
   * Not a separate child: bind assigns the root view here, so changes through this field affect
   * the same view getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView mainBackgroundImage;

  @NonNull
  public final LinearLayout reloadButton;

  /**
   * The androidx appcompat Toolbar type, so code using this field must work with that class, not
   * the platform Toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Twenty-one parameters in field order, all supplied by bind after its lookups pass; mainLayout
   * and rootView arrive as the same object.
   */
  private ActivityShoppingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionBtnImage, @NonNull LinearLayout actionBtnLayout,
      @NonNull ImageView actionExternalShops, @NonNull ImageView actionHelp,
      @NonNull ImageView actionReload, @NonNull ImageView actionRestrictedState,
      @NonNull LinearLayout alertButton, @NonNull LinearLayout appBarLayout,
      @NonNull AppBarLayout appbar, @NonNull BottomNavigationView bottomNavigation,
      @NonNull FrameLayout container, @NonNull LinearLayout externalShopsButton,
      @NonNull LinearLayout helpButton, @NonNull LinearLayout layoutToolbarTitle,
      @NonNull ConstraintLayout mainLayout, @NonNull ImageView mainBackgroundImage,
      @NonNull LinearLayout reloadButton, @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionBtnImage = actionBtnImage;
    this.actionBtnLayout = actionBtnLayout;
    this.actionExternalShops = actionExternalShops;
    this.actionHelp = actionHelp;
    this.actionReload = actionReload;
    this.actionRestrictedState = actionRestrictedState;
    this.alertButton = alertButton;
    this.appBarLayout = appBarLayout;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.externalShopsButton = externalShopsButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.mainLayout = mainLayout;
    this.mainBackgroundImage = mainBackgroundImage;
    this.reloadButton = reloadButton;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShoppingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShoppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the returned view is this layout's root and bind searches
    // from it; the manual addView then attaches it if requested. Passing a null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_shopping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShoppingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id before searching, so breaking out leaves id on the failed lookup;
    // the order below fixes which id is reported when several are missing.
    missingId: {
      id = R.id.action_btn_image;
      // findChildViewById returns null when the root has no such descendant, and also when the
      // root is not a ViewGroup at all; either case leads to the error path.
      ImageView actionBtnImage = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnImage == null) {
        break missingId;
      }

      id = R.id.action_btn_layout;
      LinearLayout actionBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayout == null) {
        break missingId;
      }

      id = R.id.action_external_shops;
      ImageView actionExternalShops = ViewBindings.findChildViewById(rootView, id);
      if (actionExternalShops == null) {
        break missingId;
      }

      id = R.id.action_help;
      ImageView actionHelp = ViewBindings.findChildViewById(rootView, id);
      if (actionHelp == null) {
        break missingId;
      }

      id = R.id.actionReload;
      ImageView actionReload = ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      id = R.id.action_restricted_state;
      ImageView actionRestrictedState = ViewBindings.findChildViewById(rootView, id);
      if (actionRestrictedState == null) {
        break missingId;
      }

      id = R.id.alert_button;
      LinearLayout alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      LinearLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appbar;
      // The looked-up view is cast to AppBarLayout through the generic return type; a view of
      // another class under this id would fail with ClassCastException.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.external_shops_button;
      LinearLayout externalShopsButton = ViewBindings.findChildViewById(rootView, id);
      if (externalShopsButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      // Taken directly from rootView because findChildViewById never matches the root itself. This
      // step stores no id, so id still holds layout_toolbar_title if the next lookup fails and
      // names mainBackgroundImage instead.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      // Lookup resumes after the root assignment; from here the usual pattern of storing the id
      // and then searching applies again.
      id = R.id.mainBackgroundImage;
      ImageView mainBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImage == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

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

      // The root is cast to ConstraintLayout here and also at the mainLayout step above, so a root
      // of another type fails with ClassCastException, not the missing-view message.
      return new ActivityShoppingBinding((ConstraintLayout) rootView, actionBtnImage,
          actionBtnLayout, actionExternalShops, actionHelp, actionReload, actionRestrictedState,
          alertButton, appBarLayout, appbar, bottomNavigation, container, externalShopsButton,
          helpButton, layoutToolbarTitle, mainLayout, mainBackgroundImage, reloadButton, toolbar,
          toolbarLogo, toolbarTitle);
    }
    // getResourceName converts the failed numeric id into its full name, so the message reads as
    // package:id/name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a null return, so a caller either gets every view bound or gets
    // nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
