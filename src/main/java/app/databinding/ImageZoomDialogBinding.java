/*
 * Binds the image zoom dialog layout, a RelativeLayout root holding one PhotoView, to a typed
 * field. inflate builds R.layout.dialog_image_zoom and calls bind. bind looks up imageView and
 * throws a NullPointerException naming its resource if it is absent; otherwise it wraps the root
 * and the PhotoView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import net.milafen.paikkuri.R;

public final class ImageZoomDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PhotoView imageView;

  private ImageZoomDialogBinding(@NonNull RelativeLayout rootView, @NonNull PhotoView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageZoomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageZoomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call, so the root is always this layout's own
    // RelativeLayout. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_image_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageZoomDialogBinding bind(@NonNull View rootView) {
    // With only one required view, no labeled block is needed, and the ID is turned into its name
    // directly in the message.
    PhotoView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.imageView)));
    }
    return new ImageZoomDialogBinding((RelativeLayout) rootView, imageView);
  }
}
