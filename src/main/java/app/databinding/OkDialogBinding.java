/*
 * Binds the views of the ok_dialog layout: a table, a button, an included image layout and two
 * texts. inflate builds the layout and calls bind, which checks each ID in turn and throws naming
 * the first one that is missing. The view found under R.id.imageLayout is wrapped in its own
 * ImageLayoutBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

/**
 * A view binding for Ok Dialog
 */
public final class OkDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final Button okButton;

  /**
   * Holds a nested binding rather than a View. The included view itself is reached through this
   * binding, not through a field here.
   */
  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  private OkDialogBinding(@NonNull RelativeLayout rootView, @NonNull TableLayout tableLayout,
      @NonNull Button okButton, @NonNull ImageLayoutBinding imageLayout,
      @NonNull TextView messageText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.okButton = okButton;
    this.imageLayout = imageLayout;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OkDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, which suits a dialog's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OkDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ok_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OkDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field names differ from the IDs: TableLayout, buttonOk, text_message and text_title.
      // Renaming an ID in the layout must follow these IDs, not the field names.
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // Runs only after the null check, so ImageLayoutBinding.bind always gets a found view. A
      // failure inside it is not reported through the missing-ID path here.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      id = R.id.text_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new OkDialogBinding((RelativeLayout) rootView, tableLayout, okButton,
          binding_imageLayout, messageText, titleText);
    }
    // Reached only by a break, with id naming the missing view, and it reports it in the same way
    // as the other bindings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
