/*
 * Binds the progress dialog layout: a table layout, an included image layout wrapped in its own
 * binding, and two text views, all under a RelativeLayout root. inflate builds the tree and passes
 * its root to bind. bind finds each child by id and throws with the resource name of the first one
 * missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

@SuppressWarnings("unused")
public final class ProgressDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * The field shares its name with its type. Java keeps type names and variable names apart, so
   * this compiles, and callers reach it as binding.TableLayout.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView textHeader;

  private ProgressDialogBinding(@NonNull RelativeLayout root, @NonNull TableLayout TableLayout,
      @NonNull ImageLayoutBinding imageLayout, @NonNull TextView text,
      @NonNull TextView textHeader) {
    this.root = root;
    this.TableLayout = TableLayout;
    this.imageLayout = imageLayout;
    this.text = text;
    this.textHeader = textHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout root itself, which bind then
    // casts. Attaching happens below when asked for.
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // The nested image binding is built only after the null check, so it always gets the
      // included subtree.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text_header;
      TextView textHeader = ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      return new ProgressDialogBinding((RelativeLayout) rootView, TableLayout,
          binding_imageLayout, text, textHeader);
    }
    // Only reached through a break, with id naming the first absent view among the four lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
