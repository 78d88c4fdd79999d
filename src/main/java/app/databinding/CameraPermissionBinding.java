/*
 * Binds the fragment_camera_permission layout, whose ScrollView root holds an included toolbar, a
 * continue button, two images, header and body texts and two layout containers. bind resolves the
 * toolbar first and hands it to ToolbarBinding.bind, then looks up the remaining seven views in
 * sequence. The first lookup that returns null ends the process with a NullPointerException naming
 * that identifier. Both inflate methods create the view tree and then call bind, so both paths
 * apply the same checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class CameraPermissionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView permissionHeader;

  @NonNull
  public final LinearLayout permissionLayout;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView type;

  private CameraPermissionBinding(@NonNull ScrollView rootView, @NonNull ToolbarBinding appBar,
      @NonNull Button continueButton, @NonNull ImageView logo,
      @NonNull TextView permissionHeader, @NonNull LinearLayout permissionLayout,
      @NonNull TextView permissionText, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView type) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.continueButton = continueButton;
    this.logo = logo;
    this.permissionHeader = permissionHeader;
    this.permissionLayout = permissionLayout;
    this.permissionText = permissionText;
    this.relativeLayout = relativeLayout;
    this.type = type;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPermissionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup and read only after a break, which is how the error
    // path knows what failed. Moving an assignment after its lookup would make the message name
    // the previous view.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so anything ToolbarBinding.bind
      // throws propagates before any of this layout's other views are checked.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.permissionHeader;
      TextView permissionHeader = ViewBindings.findChildViewById(rootView, id);
      if (permissionHeader == null) {
        break missingId;
      }

      id = R.id.permissionLayout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.type;
      ImageView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root must be a ScrollView; this cast is the only check on the root itself.
      return new CameraPermissionBinding((ScrollView) rootView, binding_appBar, continueButton,
          logo, permissionHeader, permissionLayout, permissionText, relativeLayout, type);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CameraPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout parameters during inflation; the view is
    // added to it separately when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
