/*
 * Holds typed references to the back and delete actions and the logo inside an already inflated
 * view whose root is a RelativeLayout. There is no inflate method, so callers pass an existing
 * view to bind. bind finds five children by id in order and throws a NullPointerException naming
 * the first one it cannot find.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ToolbarActionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * actionBack and backButton come from separate ids, so the image and the LinearLayout are
   * distinct views that each need their own lookup.
   */
  @NonNull
  public final ImageView actionBack;

  @NonNull
  public final ImageView actionDelete;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ImageView toolbarLogo;

  private ToolbarActionsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionBack,
      @NonNull ImageView actionDelete, @NonNull LinearLayout backButton,
      @NonNull LinearLayout deleteButton, @NonNull ImageView toolbarLogo) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionDelete = actionDelete;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.toolbarLogo = toolbarLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarActionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the one to report.
    int id;
    missingId: {
      // Order matters only for reporting: if both action_back and toolbar_logo are absent, the
      // message names action_back.
      id = R.id.action_back;
      ImageView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_delete;
      ImageView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.back_button;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Searched only below this rootView, so the same toolbar_logo id used in other layouts does
      // not interfere with this lookup.
      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException for any other root type, and
      // only after all five lookups have succeeded.
      return new ToolbarActionsBinding((RelativeLayout) rootView, actionBack, actionDelete,
          backButton, deleteButton, toolbarLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
