/*
 * Wraps a view tree of button containers and a floating action button that is already in place.
 * There is no inflate method, so bind on an existing view is the only entry point, and that view
 * must be a RelativeLayout. bind resolves five descendants by id in a fixed order. The first
 * absent id stops it with a NullPointerException carrying that id's resource name.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.milafen.paikkuri.R;

public final class ManageFabsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout buttons;

  @NonNull
  public final ConstraintLayout fabStoreSectionsLayout;

  @NonNull
  public final LinearLayout fabUserGuide;

  /**
   * Found by the id manage_fabs among the root's descendants, so it is a different view from
   * rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout manageFabs;

  @NonNull
  public final FloatingActionButton storeSubjectsFab;

  private ManageFabsBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout buttons,
      @NonNull ConstraintLayout fabStoreSectionsLayout, @NonNull LinearLayout fabUserGuide,
      @NonNull ConstraintLayout manageFabs, @NonNull FloatingActionButton storeSubjectsFab) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.fabStoreSectionsLayout = fabStoreSectionsLayout;
    this.fabUserGuide = fabUserGuide;
    this.manageFabs = manageFabs;
    this.storeSubjectsFab = storeSubjectsFab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageFabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup searches from the root, so the five views may sit at any depth and need not be
      // nested inside buttons. The order only decides which id is reported when several are
      // missing.
      id = R.id.buttons;
      ConstraintLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.fab_store_sections_layout;
      ConstraintLayout fabStoreSectionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fabStoreSectionsLayout == null) {
        break missingId;
      }

      id = R.id.fab_user_guide;
      LinearLayout fabUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (fabUserGuide == null) {
        break missingId;
      }

      id = R.id.manage_fabs;
      ConstraintLayout manageFabs = ViewBindings.findChildViewById(rootView, id);
      if (manageFabs == null) {
        break missingId;
      }

      id = R.id.store_subjects_fab;
      // The declared type makes the generic lookup's result be checked as a FloatingActionButton
      // on assignment. A view of another class there throws a ClassCastException, not the
      // missing-id error.
      FloatingActionButton storeSubjectsFab = ViewBindings.findChildViewById(rootView, id);
      if (storeSubjectsFab == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all five lookups succeed.
      return new ManageFabsBinding((RelativeLayout) rootView, buttons, fabStoreSectionsLayout,
          fabUserGuide, manageFabs, storeSubjectsFab);
    }
    // getResourceName gives the id's full package:type/entry name, which the message then shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
