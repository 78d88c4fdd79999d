/*
 * Binds the manage-changers activity layout to public final fields. The root is a LinearLayout
 * holding an icon, a SwitchCompat and four TextViews. inflate builds
 * R.layout.activity_manage_changers and hands the root to bind. bind finds the six children by ID
 * in a fixed order and stops at the first missing one with a NullPointerException that names it;
 * otherwise it builds the binding through the private constructor. Every field of a returned
 * binding refers to a view found under getRoot().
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ManageChangersActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView changersEnabledIcon;

  @NonNull
  public final SwitchCompat enableChangersSwitch;

  @NonNull
  public final TextView enableChangersTitle;

  /**
   * The description, error and started texts are bound as three separate TextViews. Their IDs are
   * camel case, unlike the snake-case IDs of the first three fields.
   */
  @NonNull
  public final TextView manageChangersDescription;

  @NonNull
  public final TextView manageChangersError;

  @NonNull
  public final TextView manageChangersStarted;

  /**
   * Private, so instances come only from bind, after all six lookups have returned non-null views.
   */
  private ManageChangersActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView changersEnabledIcon, @NonNull SwitchCompat enableChangersSwitch,
      @NonNull TextView enableChangersTitle, @NonNull TextView manageChangersDescription,
      @NonNull TextView manageChangersError, @NonNull TextView manageChangersStarted) {
    this.rootView = rootView;
    this.changersEnabledIcon = changersEnabledIcon;
    this.enableChangersSwitch = enableChangersSwitch;
    this.enableChangersTitle = enableChangersTitle;
    this.manageChangersDescription = manageChangersDescription;
    this.manageChangersError = manageChangersError;
    this.manageChangersStarted = manageChangersStarted;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageChangersActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageChangersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters. Attaching is a separate step, so the
    // binding always wraps the inflated root. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_manage_changers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageChangersActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A failed lookup breaks out of this block with id still set, so the exception below names the
    // view that was missing.
    missingId: {
      id = R.id.changers_enabled_icon;
      ImageView changersEnabledIcon = ViewBindings.findChildViewById(rootView, id);
      if (changersEnabledIcon == null) {
        break missingId;
      }

      id = R.id.enable_changers_switch;
      SwitchCompat enableChangersSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableChangersSwitch == null) {
        break missingId;
      }

      id = R.id.enable_changers_title;
      TextView enableChangersTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableChangersTitle == null) {
        break missingId;
      }

      id = R.id.manageChangersDescription;
      TextView manageChangersDescription = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersDescription == null) {
        break missingId;
      }

      id = R.id.manageChangersError;
      TextView manageChangersError = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersError == null) {
        break missingId;
      }

      id = R.id.manageChangersStarted;
      TextView manageChangersStarted = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersStarted == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. That check happens
      // only after all six children were found.
      return new ManageChangersActivityBinding((LinearLayout) rootView, changersEnabledIcon,
          enableChangersSwitch, enableChangersTitle, manageChangersDescription,
          manageChangersError, manageChangersStarted);
    }
    // For example, a layout that has the first four views but lacks manageChangersError stops at
    // that lookup. The message names manageChangersError, and manageChangersStarted is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
