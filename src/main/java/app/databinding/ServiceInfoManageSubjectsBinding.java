/*
 * Gives typed access to the views of the activity_service_info_manage_subjects layout: a toolbar
 * area wrapped in its own ToolbarActionsBinding, a background image, a button container, a delete
 * button, five numbered subject buttons and a text view. inflate builds the tree and passes its
 * root to bind. bind checks ten required descendants in a fixed order and builds the instance only
 * when all are found; otherwise it throws, naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ServiceInfoManageSubjectsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding over the view with id appbar, not the view itself.
   */
  @NonNull
  public final ToolbarActionsBinding appbar;

  @NonNull
  public final LinearLayout buttons;

  /**
   * Bound from the view with id select_delete, so the field name and the layout id differ.
   */
  @NonNull
  public final Button deleteButton;

  @NonNull
  public final ImageView serviceInfoBackgroundImage;

  /**
   * The five subject buttons are separate fields bound from subj_button1 through subj_button5, in
   * that order.
   */
  @NonNull
  public final Button subjButton1;

  @NonNull
  public final Button subjButton2;

  @NonNull
  public final Button subjButton3;

  @NonNull
  public final Button subjButton4;

  @NonNull
  public final Button subjButton5;

  @NonNull
  public final TextView textViewForBtns;

  private ServiceInfoManageSubjectsBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarActionsBinding appbar, @NonNull LinearLayout buttons,
      @NonNull Button deleteButton, @NonNull ImageView serviceInfoBackgroundImage,
      @NonNull Button subjButton1, @NonNull Button subjButton2, @NonNull Button subjButton3,
      @NonNull Button subjButton4, @NonNull Button subjButton5, @NonNull TextView textViewForBtns) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.buttons = buttons;
    this.deleteButton = deleteButton;
    this.serviceInfoBackgroundImage = serviceInfoBackgroundImage;
    this.subjButton1 = subjButton1;
    this.subjButton2 = subjButton2;
    this.subjButton3 = subjButton3;
    this.subjButton4 = subjButton4;
    this.subjButton5 = subjButton5;
    this.textViewForBtns = textViewForBtns;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoManageSubjectsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is unattached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceInfoManageSubjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent supplies only layout parameters. Attaching below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_service_info_manage_subjects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoManageSubjectsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // This is the first lookup, so an exception inside ToolbarActionsBinding.bind escapes before
      // any other view is looked up.
      ToolbarActionsBinding binding_appbar = ToolbarActionsBinding.bind(appbar);

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.select_delete;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.serviceInfoBackgroundImage;
      ImageView serviceInfoBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (serviceInfoBackgroundImage == null) {
        break missingId;
      }

      id = R.id.subj_button1;
      Button subjButton1 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton1 == null) {
        break missingId;
      }

      id = R.id.subj_button2;
      Button subjButton2 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton2 == null) {
        break missingId;
      }

      id = R.id.subj_button3;
      Button subjButton3 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton3 == null) {
        break missingId;
      }

      id = R.id.subj_button4;
      Button subjButton4 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton4 == null) {
        break missingId;
      }

      id = R.id.subj_button5;
      Button subjButton5 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton5 == null) {
        break missingId;
      }

      id = R.id.textViewForBtns;
      TextView textViewForBtns = ViewBindings.findChildViewById(rootView, id);
      if (textViewForBtns == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root; any other root type throws ClassCastException after
      // all ten lookups have passed.
      return new ServiceInfoManageSubjectsBinding((RelativeLayout) rootView, binding_appbar, buttons,
          deleteButton, serviceInfoBackgroundImage, subjButton1, subjButton2, subjButton3,
          subjButton4, subjButton5, textViewForBtns);
    }
    // id holds the lookup that failed. For example, with subj_button3 missing, the message names
    // subj_button3 and subj_button4, subj_button5 and textViewForBtns are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
