/*
 * Binds the toolbar layout, whose LinearLayout root holds delete and reload buttons with their
 * icons, a help button, and a title area with a logo and title text. CustomerMultiFeedbackBinding,
 * DisplayMessageBinding and PhoneActivationBinding call bind on their appbar view to get one, and
 * inflate does the same for a freshly inflated tree. bind looks up eight ids in order and keeps
 * the root twice, as rootView and as toolbarLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteAction;

  @NonNull
  public final ImageView reloadAction;

  /**
   * Refers to the root itself, not to a child, so it is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout toolbarLayout;

  /**
   * delete_button and reload_button are LinearLayout containers, while the ImageViews
   * action_delete and action_reload are looked up on their own. Each of these four ids must exist
   * for bind to succeed.
   */
  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout toolbarTitleLayout;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView deleteAction,
      @NonNull ImageView reloadAction, @NonNull LinearLayout toolbarLayout,
      @NonNull LinearLayout deleteButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout toolbarTitleLayout, @NonNull LinearLayout reloadButton,
      @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.deleteAction = deleteAction;
    this.reloadAction = reloadAction;
    this.toolbarLayout = toolbarLayout;
    this.deleteButton = deleteButton;
    this.helpButton = helpButton;
    this.toolbarTitleLayout = toolbarTitleLayout;
    this.reloadButton = reloadButton;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.action_delete;
      ImageView deleteAction = ViewBindings.findChildViewById(rootView, id);
      if (deleteAction == null) {
        break missingId;
      }

      id = R.id.action_reload;
      ImageView reloadAction = ViewBindings.findChildViewById(rootView, id);
      if (reloadAction == null) {
        break missingId;
      }

      // No lookup and no change to id here. The cast runs after the two action lookups, so a root
      // that is not a LinearLayout throws ClassCastException only when both actions were found,
      // and it never reaches the missing-view message.
      LinearLayout toolbarLayout = (LinearLayout) rootView;

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout toolbarTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      id = R.id.reload_button;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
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

      return new ToolbarBinding((LinearLayout) rootView, deleteAction, reloadAction, toolbarLayout,
          deleteButton, helpButton, toolbarTitleLayout, reloadButton, toolbarLogo, toolbarTitle);
    }
    // When bind runs on another binding's app bar, this message names the toolbar child that was
    // not found, such as toolbar_title, not the outer layout's appbar id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
