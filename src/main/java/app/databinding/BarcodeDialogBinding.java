/*
 * Holds typed references to the views of the barcode dialog layout, so callers can reach them
 * without repeated lookups. Both inflate overloads create the layout and hand its root to bind.
 * bind resolves each required child by id and builds the object only when all of them are present.
 * The root itself must be a RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class BarcodeDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton backButton;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final ImageView barcodeImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView walttiAccountId;

  private BarcodeDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton backButton, @NonNull LinearLayout backgroundView,
      @NonNull ImageView barcodeImage, @NonNull TextView title, @NonNull TextView walttiAccountId) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundView = backgroundView;
    this.barcodeImage = barcodeImage;
    this.title = title;
    this.walttiAccountId = walttiAccountId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than the
    // parent, which is what bind needs. A given parent only supplies layout parameters. When
    // attachToParent is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    // Each failed lookup breaks out of this block with id still holding that view's id, so the
    // code after the block reports the view looked up last.
    missingId: {
      id = R.id.back_button;
      AppCompatButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.displayBarcodeImage;
      ImageView barcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (barcodeImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.walttiAccountId;
      TextView walttiAccountId = ViewBindings.findChildViewById(rootView, id);
      if (walttiAccountId == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout, even when
      // every child was found.
      return new BarcodeDialogBinding((RelativeLayout) rootView, backButton, backgroundView,
          barcodeImage, title, walttiAccountId);
    }
    // getResourceName turns the numeric id into its full resource name; for example, a failed
    // title lookup gives a name ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
