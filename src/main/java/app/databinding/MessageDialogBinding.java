/*
 * Binds the message_dialog layout to typed fields: title and message texts, OK and Cancel buttons,
 * a TableLayout, and a nested ImageLayoutBinding for the imageLayout subtree. The inflate
 * overloads build the tree and pass its root to bind. bind finds each child in order, wraps the
 * imageLayout view in its own binding, and throws NullPointerException naming the first id it
 * cannot find. The root must be a ScrollView; it is cast when the binding is built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class MessageDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The field has the same name as the widget class. In bind, the declaration TableLayout
   * TableLayout still compiles, because Java reads the first word as the type and the second as
   * the variable.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  /**
   * Holds a binding object, not a view; the views inside the imageLayout subtree are reached
   * through it.
   */
  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTitle;

  private MessageDialogBinding(@NonNull ScrollView rootView, @NonNull TableLayout TableLayout,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull ImageLayoutBinding imageLayout, @NonNull TextView textMessage,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.imageLayout = imageLayout;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params. With attachToParent true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDialogBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.TableLayout;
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

      id = R.id.imageLayout;
      // Fetched as a plain View because only the nested binding uses it. ImageLayoutBinding.bind
      // then resolves the views inside this subtree.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // The nested binding is built before text_message is looked up, so anything it throws comes
      // before the later checks run.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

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

      // Cast at construction time; a root that is not a ScrollView throws ClassCastException after
      // all lookups have passed.
      return new MessageDialogBinding((ScrollView) rootView, TableLayout, buttonCancel, buttonOk,
          binding_imageLayout, textMessage, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
