/*
 * Binds the fragment_native_settings_for_virtual_user layout to typed fields: two logo images, a
 * registered-features text, and two included option sections, each wrapped in its own binding.
 * Only the three-argument inflate exists. It builds the tree and passes its root to bind, which
 * looks up children in a fixed order and throws NullPointerException naming the first missing id.
 * The nested NativeSettingsOptionsBinding.bind applies the same rule inside its own section, so a
 * failure there names an id from that section.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class VirtualUserSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView milafenLogo;

  @NonNull
  public final TextView registeredFeatures;

  /**
   * A binding for the included options section. Its rows and language spinner are reached through
   * this object rather than as views here.
   */
  @NonNull
  public final NativeSettingsOptionsBinding settingsVirtualUserOptions;

  @NonNull
  public final VirtualUserOptionsBinding settingsVirtualUserOtherOptions;

  @NonNull
  public final ImageView viewLogo;

  private VirtualUserSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView milafenLogo, @NonNull TextView registeredFeatures,
      @NonNull NativeSettingsOptionsBinding settingsVirtualUserOptions,
      @NonNull VirtualUserOptionsBinding settingsVirtualUserOtherOptions,
      @NonNull ImageView viewLogo) {
    this.rootView = rootView;
    this.milafenLogo = milafenLogo;
    this.registeredFeatures = registeredFeatures;
    this.settingsVirtualUserOptions = settingsVirtualUserOptions;
    this.settingsVirtualUserOtherOptions = settingsVirtualUserOtherOptions;
    this.viewLogo = viewLogo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VirtualUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params. With attachToParent true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_native_settings_for_virtual_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VirtualUserSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.milafen_logo;
      ImageView milafenLogo = ViewBindings.findChildViewById(rootView, id);
      if (milafenLogo == null) {
        break missingId;
      }

      id = R.id.registered_features;
      TextView registeredFeatures = ViewBindings.findChildViewById(rootView, id);
      if (registeredFeatures == null) {
        break missingId;
      }

      id = R.id.settings_virtual_user_options;
      // Fetched as a plain View; the nested binding resolves the four views inside it.
      View settingsVirtualUserOptions = ViewBindings.findChildViewById(rootView, id);
      if (settingsVirtualUserOptions == null) {
        break missingId;
      }
      // NativeSettingsOptionsBinding.bind throws its own NullPointerException if one of its four
      // views is absent. The message then names that inner id, such as settings_language_spinner,
      // not settings_virtual_user_options.
      NativeSettingsOptionsBinding binding_settingsVirtualUserOptions = NativeSettingsOptionsBinding.bind(settingsVirtualUserOptions);

      id = R.id.settings_virtual_user_other_options;
      View settingsVirtualUserOtherOptions = ViewBindings.findChildViewById(rootView, id);
      if (settingsVirtualUserOtherOptions == null) {
        break missingId;
      }
      VirtualUserOptionsBinding binding_settingsVirtualUserOtherOptions = VirtualUserOptionsBinding.bind(settingsVirtualUserOtherOptions);

      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs last, after both nested bindings are built; a root of
      // another type throws ClassCastException here.
      return new VirtualUserSettingsBinding((CoordinatorLayout) rootView, milafenLogo,
          registeredFeatures, binding_settingsVirtualUserOptions,
          binding_settingsVirtualUserOtherOptions, viewLogo);
    }
    // Only reached when a lookup at this level fails. Errors from the nested sections are raised
    // inside their own bind methods.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
