/*
 * Binds the main activity layout to twenty-four public final fields. The root is a
 * ConstraintLayout holding a toolbar, an app bar, bottom navigation, a container FrameLayout and
 * several action images and button layouts. inflate builds R.layout.activity_main and passes its
 * root to bind, which looks up each child ID in turn; the first ID that cannot be found ends the
 * search and is named in a NullPointerException. bind calls the private constructor only when
 * every lookup succeeds, so no field of a returned binding is null. rootContainer is not looked up
 * at all: it is the root itself.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.milafen.paikkuri.R;

public final class MainActivityBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot. The same ConstraintLayout is also published as
   * rootContainer.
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
  public final ImageView actionLocation;

  @NonNull
  public final ImageView actionReload;

  @NonNull
  public final ImageView actionRestrictedState;

  @NonNull
  public final ImageView actionSearch;

  @NonNull
  public final LinearLayout alertButton;

  /**
   * appBarLayout is a LinearLayout bound to R.id.app_bar_layout. It is separate from appbar below,
   * which is the Material AppBarLayout bound to R.id.appbar.
   */
  @NonNull
  public final LinearLayout appBarLayout;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout externalShopsButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  @NonNull
  public final LinearLayout locationButton;

  /**
   * Holds the root view itself rather than a child. bind assigns it by casting, not by an ID
   * lookup.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final ImageView mainBackgroundImage;

  @NonNull
  public final LinearLayout mainSearchButton;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so bind is the only caller, and it calls only after checking all twenty-three
   * looked-up views. The argument order must match the order bind passes them: many parameters
   * share a type, so a swap would still compile.
   */
  private MainActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView actionBtnImage,
      @NonNull LinearLayout actionBtnLayout, @NonNull ImageView actionExternalShops,
      @NonNull ImageView actionHelp, @NonNull ImageView actionLocation,
      @NonNull ImageView actionReload, @NonNull ImageView actionRestrictedState,
      @NonNull ImageView actionSearch, @NonNull LinearLayout alertButton,
      @NonNull LinearLayout appBarLayout, @NonNull AppBarLayout appbar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container,
      @NonNull LinearLayout externalShopsButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout layoutToolbarTitle, @NonNull LinearLayout locationButton,
      @NonNull ConstraintLayout rootContainer, @NonNull ImageView mainBackgroundImage,
      @NonNull LinearLayout mainSearchButton, @NonNull LinearLayout reloadButton,
      @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionBtnImage = actionBtnImage;
    this.actionBtnLayout = actionBtnLayout;
    this.actionExternalShops = actionExternalShops;
    this.actionHelp = actionHelp;
    this.actionLocation = actionLocation;
    this.actionReload = actionReload;
    this.actionRestrictedState = actionRestrictedState;
    this.actionSearch = actionSearch;
    this.alertButton = alertButton;
    this.appBarLayout = appBarLayout;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.externalShopsButton = externalShopsButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.locationButton = locationButton;
    this.rootContainer = rootContainer;
    this.mainBackgroundImage = mainBackgroundImage;
    this.mainSearchButton = mainSearchButton;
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
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout parameters can be resolved. Attaching is done
    // separately so bind always receives the inflated root. A true attachToParent with a null
    // parent throws when addView is called.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every failed check breaks out of this labeled block with id left at the failing ID, so the
    // code after the block can name it. The return inside is reached only when all checks pass.
    missingId: {
      // The IDs mix two spellings, such as action_btn_image and actionLocation. Each lookup must
      // use the exact ID from the layout, not the camel-case field name.
      id = R.id.action_btn_image;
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

      id = R.id.actionLocation;
      ImageView actionLocation = ViewBindings.findChildViewById(rootView, id);
      if (actionLocation == null) {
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

      id = R.id.action_search;
      ImageView actionSearch = ViewBindings.findChildViewById(rootView, id);
      if (actionSearch == null) {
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

      id = R.id.locationButton;
      LinearLayout locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      // The root is cast here, between lookups. A root of another type throws ClassCastException
      // before mainBackgroundImage and the later views are checked, so in that case a missing
      // later view is never reported.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.mainBackgroundImage;
      ImageView mainBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImage == null) {
        break missingId;
      }

      id = R.id.main_search_button;
      LinearLayout mainSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchButton == null) {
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

      // rootView is cast a second time for the private root field, so it and rootContainer end up
      // as the same object.
      return new MainActivityBinding((ConstraintLayout) rootView, actionBtnImage, actionBtnLayout,
          actionExternalShops, actionHelp, actionLocation, actionReload, actionRestrictedState,
          actionSearch, alertButton, appBarLayout, appbar, bottomNavigation, container,
          externalShopsButton, helpButton, layoutToolbarTitle, locationButton, rootContainer,
          mainBackgroundImage, mainSearchButton, reloadButton, toolbar, toolbarLogo, toolbarTitle);
    }
    // For example, if toolbar_logo is missing while every view before it is present, id is
    // R.id.toolbar_logo here and the message ends in id/toolbar_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
