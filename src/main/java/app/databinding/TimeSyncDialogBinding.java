/*
 * Binds the time_sync_dialog layout, a ScrollView tree holding a TableLayout, OK and Cancel
 * buttons, clock and logo images, and title and message texts. inflate builds the tree, and bind
 * resolves the seven ids in order into final fields. The first id not found ends bind with a
 * NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class TimeSyncDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The field shares its name with the TableLayout type. Java reads the name as the field or local
   * variable where an expression fits and as the type in declarations, so both uses compile in
   * this class.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final ImageView imageViewClock;

  @NonNull
  public final ImageView imageViewLogo;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTitle;

  private TimeSyncDialogBinding(@NonNull ScrollView rootView, @NonNull TableLayout TableLayout,
      @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull ImageView imageViewClock,
      @NonNull ImageView imageViewLogo, @NonNull TextView textMessage,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.imageViewClock = imageViewClock;
    this.imageViewLogo = imageViewLogo;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeSyncDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout parameters from a container and left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.time_sync_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeSyncDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.TableLayout;
      // Here the local variable TableLayout is declared with the type of the same name. After this
      // line the name denotes the variable, so the null test checks the found view, not the class.
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.imageViewClock;
      ImageView imageViewClock = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClock == null) {
        break missingId;
      }

      id = R.id.imageViewLogo;
      ImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      // The ids text_message and text_title map to the fields textMessage and textTitle. The ids
      // use underscores, so search the layout by these ids rather than by the field names.
      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new TimeSyncDialogBinding((ScrollView) rootView, TableLayout, buttonCancel, buttonOk,
          imageViewClock, imageViewLogo, textMessage, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
